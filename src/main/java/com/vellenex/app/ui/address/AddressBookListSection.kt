/*
 * Renders the address book body as a run of composables placed into the caller's layout, since it
 * has no root container of its own: a two-button action row, one card per subject group, an empty
 * state when there are no groups, then a fixed notice and footnote. Data flows from groups, which
 * pairs a subject id with that subject's addresses, into per-address cards. Each card's callbacks
 * are bound to one Address before they reach the caller's handlers. Card titles come from
 * subjectNameOf, which reads SubjectSession profiles on every composition.
 */
package com.vellenex.app.ui.address

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.address.Address

/**
 * Address-book list body: two half-width actions (new address / family grant),
 * an attributed [FsSectionCard] per subject, the empty state when there are no groups,
 * a notice bar and a footnote. Card actions are wired by the caller.
 */
@Composable
internal fun AddressBookListSection(
    groups: List<Pair<String, List<Address>>>,
    onCreate: () -> Unit,
    onNavigateFamily: () -> Unit,
    onSetDefault: (Address) -> Unit,
    onEdit: (Address) -> Unit,
    onDelete: (Address) -> Unit,
) {
    // Both buttons take weight(1f), so they split the row width evenly whatever their label
    // lengths.
    Row(
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        FsButtonPrimary(
            label = "新增收货地址",
            onClick = onCreate,
            modifier = Modifier.weight(1f),
        )
        FsButtonGhost(
            label = "家庭授权",
            onClick = onNavigateFamily,
            modifier = Modifier.weight(1f),
        )
    }

    // Groups render in list order. The header count is addrs.size, so a family group with 3
    // addresses shows the count 3 plus the family suffix, while the "sub-001" group gets no
    // suffix. A group with an empty list still gets a card, showing 0.
    groups.forEach { (subjectId, addrs) ->
        FsSectionCard(
            title = subjectNameOf(subjectId),
            headerRight = {
                Text(
                    text = "${addrs.size} 个" + if (subjectId == "sub-001") "" else " · 家人",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            },
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // Each lambda captures its own address, so the card's parameterless callbacks tell
                // the caller which address was acted on. onOpenFamily reuses the same family
                // navigation as the top action.
                addrs.forEach { address ->
                    AddressBookCard(
                        address = address,
                        onSetDefault = { onSetDefault(address) },
                        onEdit = { onEdit(address) },
                        onDelete = { onDelete(address) },
                        onOpenFamily = { onNavigateFamily() },
                    )
                }
            }
        }
    }

    // This check runs after the loop, so the empty state shows only when there are no groups at
    // all. A group holding zero addresses still suppresses it.
    if (groups.isEmpty()) {
        FsEmptyState(
            title = "还没有收货地址",
            hint = "新增后可在下单时选择；家人地址只有在其「收货地址」授权开启时才出现。",
            action = { FsButtonGhost(label = "新增收货地址", onClick = onCreate) },
        )
    }

    // The notice and footnote always render, after either the group cards or the empty state.
    FsNoticeBar(
        message = "在途订单使用下单时的下单时的地址，改地址不影响已发货服务项；如需改派请联系客服。" +
            "家人的地址只有在其「收货地址」授权开启时可见可用，撤回后立即从结算候选中移除。",
        tone = FsTone.Neutral,
    )
    Text(
        text = "地址仅用于配送与售后",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 2.dp),
    )
}

/** Friendly attribution name: the owner's own name, or a family member's relation label. */
private fun subjectNameOf(subjectId: String): String =
    if (subjectId == "sub-001") {
        (SubjectSession.profileOf(subjectId)?.name ?: "本人") + " · 本人"
    } else {
        // For any subject other than "sub-001", a generic family label is used when no profile is
        // found or its relation label is null. The owner branch falls back to a default name in
        // the same way.
        SubjectSession.profileOf(subjectId)?.relationLabel ?: "家人"
    }
