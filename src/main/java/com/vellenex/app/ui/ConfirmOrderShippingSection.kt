/*
 * Renders the shipping part of an order confirmation screen as two composables: a section card
 * that shows either the chosen address or an empty state, and a bottom sheet that lists candidate
 * addresses. Neither function keeps state. The caller owns the selected address, the candidate
 * count and whether the sheet is shown, and it gets user actions back through callbacks. The
 * section only signals through onOpenAddressPicker and the sheet only reports an id through
 * onSelect, so the caller links the two. Navigation leaves both as route strings passed to
 * onNavigateModule.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.address.Address
import com.vellenex.app.data.address.addressLineOf
import com.vellenex.app.data.address.maskPhone

/** 收货地址模块:已选地址卡(标签 · 收件人 · 脱敏手机 · 主体/使用人标识 · 详细地址 · 代收人) +
 *  更换地址 / 管理地址入口;收货地址为空时给明确空状态 CTA。 */
@Composable
fun ShippingSection(
    address: Address?,
    count: Int,
    buyForId: String,
    onOpenAddressPicker: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    // The trailing text shows count exactly as passed and does not look at address, so a count of
    // 0 reads "0 个可用地址" beside the empty state.
    FsSectionCard(
        title = "收货信息",
        trailing = {
            Text(
                "$count 个可用地址",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        // A null address selects the empty-state branch. The footnote Text after this if/else
        // renders in both branches.
        if (address != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // FlowRow wraps the label chip, name, masked phone and optional chip onto extra
                // lines when they exceed the card width, with gaps of 8dp horizontally and 4dp
                // vertically.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    FsChip(address.label, FsTone.Jade, small = true)
                    Text(
                        address.receiver,
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                    )
                    // The receiver phone passes through maskPhone, and no raw phone number is
                    // rendered anywhere in this file.
                    Text(
                        maskPhone(address.phone),
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                    // The gold "使用人地址" chip appears for any address whose subjectId is not exactly
                    // "sub-001". AddressPickerSheet repeats the same test, so the two checks must
                    // change together.
                    if (address.subjectId != "sub-001") {
                        FsChip("使用人地址", FsTone.Gold, small = true)
                    }
                }
                Text(
                    addressLineOf(address),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                // When a proxy is set, its name, relation and masked phone are joined into one
                // line. Otherwise the fixed self-signing text is shown.
                Text(
                    if (address.proxy != null) {
                        "代收人：${address.proxy.name}（${address.proxy.relation}）· ${maskPhone(address.proxy.phone)}"
                    } else {
                        "收件人本人签收"
                    },
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The change-address button appears only when count > 1. With a count of 1,
                    // the manage button is the only weight(1f) child and takes the full row width.
                    if (count > 1) {
                        FsButtonGhost("更换地址", onClick = onOpenAddressPicker, modifier = Modifier.weight(1f))
                    }
                    // This button opens the address book route and does not go through the picker.
                    FsButtonGhost("管理地址", onClick = { onNavigateModule("app/addresses") }, modifier = Modifier.weight(1f))
                }
            }
        } else {
            // 空状态:给明确 CTA + 说明
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.4f))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text("还没有可用收货地址", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                // Any buyForId other than "self" shows the family-authorization hint. "self" asks
                // the user to add their own address first.
                Text(
                    if (buyForId != "self") "给家人购买需要其开放「收货地址」授权，或使用你本人的地址代收。" else "请先添加收货地址，再确认下单。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                // Both buttons use weight(1f), so they split the row evenly. The primary one adds
                // an address and the ghost one opens family authorization.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                    verticalAlignment = Alignment.Top,
                ) {
                    FsButtonPrimary("新增地址", onClick = { onNavigateModule("app/addresses") }, modifier = Modifier.weight(1f))
                    FsButtonGhost("家庭授权", onClick = { onNavigateModule("app/family") }, modifier = Modifier.weight(1f))
                }
            }
        }
        // This notice sits outside the if/else, so it shows under both the address card and the
        // empty state.
        Text(
            "下单后地址写入订单记录，之后修改地址簿不影响已发货服务项；如需改派请联系客服。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/** 地址选择抽屉:列出候选地址,可切换或跳转新增/管理。 */
@Composable
fun AddressPickerSheet(
    shipCandidates: List<Address>,
    selectedId: String?,
    onSelect: (String) -> Unit,
    onClose: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    // visible is fixed at true, so the sheet is shown whenever it is composed. Dismissing it calls
    // onClose, and the caller hides it by no longer composing it.
    FsBottomSheet(visible = true, onDismiss = onClose, title = "选择收货地址") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            // Candidates render in list order. An empty list leaves only the manage button.
            shipCandidates.forEach { address ->
                val selected = selectedId == address.id
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(
                            if (selected) FsTheme.colors.brandSoft.copy(alpha = 0.5f) else FsTheme.colors.card,
                        )
                        .border(
                            1.dp,
                            if (selected) FsTheme.colors.brand else FsTheme.colors.hairline,
                            RoundedCornerShape(FsTheme.shape.card),
                        )
                        .clickable { onSelect(address.id) }
                        .padding(FsTheme.space.md),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        FsChip(address.label, FsTone.Jade, small = true)
                        Text(address.receiver, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                        Text(maskPhone(address.phone), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        if (address.subjectId != "sub-001") {
                            FsChip("使用人地址", FsTone.Gold, small = true)
                        }
                        // The "默认" chip for the default address appears only in this sheet and not
                        // in the section card.
                        if (address.isDefault) {
                            FsChip("默认", FsTone.Neutral, small = true)
                        }
                    }
                    Text(
                        addressLineOf(address),
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                    // Unlike the section card, this proxy line shows only the name and relation,
                    // without the proxy phone.
                    Text(
                        if (address.proxy != null) "代收人：${address.proxy.name}（${address.proxy.relation}）" else "收件人本人签收",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            // onClose runs before onNavigateModule, so the sheet's dismissal is requested before
            // leaving for the address book.
            FsButtonGhost(
                "管理 / 新增地址",
                onClick = {
                    onClose()
                    onNavigateModule("app/addresses")
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
