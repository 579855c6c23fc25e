/*
 * Renders the add-or-edit address sheet as a stateless form. Every input builds a modified copy of
 * the incoming AddressDraft and passes it to onDraftChange, so the caller owns the draft and must
 * feed each new copy back in before the screen changes. Edit versus create is decided by looking
 * up the draft's id in AddressBookStore. Owner choices come from SubjectSession profiles filtered
 * by FamilyGrantStore address grants, while saving and closing are left to onSave and onClose,
 * with no field checked or stored here.
 */
package com.vellenex.app.ui.address

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.family.FamilyGrantStore

/**
 * Fixed label choices. The draft's label is matched by exact string, so a stored label outside
 * this list leaves every label chip neutral.
 */
private val LABELS = listOf("家", "公司", "父母家", "其他")
private val PROXY_RELATIONS = listOf("前台", "保姆", "邻居", "亲属", "其他")

@Composable
fun AddressBookEditorSection(
    draft: AddressDraft,
    onDraftChange: (AddressDraft) -> Unit,
    onSave: () -> Unit,
    onClose: () -> Unit,
) {
    // A draft id that AddressBookStore already returns an entry for means an existing address is
    // being edited and picks the edit title; an unknown id gives the new-address title.
    val isEdit = AddressBookStore.byId(draft.id) != null

    FsBottomSheet(visible = true, onDismiss = onClose, title = if (isEdit) "编辑地址" else "新增地址") {
        Column(
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("归属", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // 「本人」恒可选；其余家人仅在开放 address 授权后才可归属。
                val grantable = listOf("sub-001") + SubjectSession.profiles
                    .filter { it.relation != SubjectRelation.Self }
                    .filter { FamilyGrantStore.grantsFor(it.id)["address"] == true }
                    .map { it.id }
                // The literal "sub-001" always leads the list. If the draft's subjectId is not
                // among these ids, for example a relative whose grant map has no true "address"
                // entry, no owner chip is highlighted, yet the draft keeps that id until another
                // chip is tapped.
                grantable.forEach { sid ->
                    val lab = if (sid == "sub-001") "本人" else SubjectSession.profileOf(sid)?.relationLabel ?: "家人"
                    FsChip(lab, if (draft.subjectId == sid) FsTone.Jade else FsTone.Neutral, { onDraftChange(draft.copy(subjectId = sid)) }, selected = true)
                }
            }
            Text("归属家人时，只有该家人开放「收货地址」授权后才可用于结算。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.45f))

            Text("标签", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.45f))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                LABELS.forEach { lab ->
                    FsChip(lab, if (draft.label == lab) FsTone.Jade else FsTone.Neutral, { onDraftChange(draft.copy(label = lab)) }, selected = true)
                }
            }

            OutlinedTextField(
                value = draft.receiver,
                onValueChange = { onDraftChange(draft.copy(receiver = it)) },
                label = { Text("收货人") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Input is reduced to digits and cut to 11 characters before it reaches the draft. For
            // example, "138-0013-8000" becomes "13800138000", and "1234567890123" becomes
            // "12345678901".
            OutlinedTextField(
                value = draft.phone,
                onValueChange = { onDraftChange(draft.copy(phone = it.filter(Char::isDigit).take(11))) },
                label = { Text("手机号") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = draft.region,
                onValueChange = { onDraftChange(draft.copy(region = it)) },
                label = { Text("所在地区") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = draft.detail,
                onValueChange = { onDraftChange(draft.copy(detail = it)) },
                label = { Text("详细地址") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("代收人", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                    Text("收件人不能亲自签收时登记；配送与售后仍按收件人追溯。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.45f))
                }
                // Switching the proxy off only flips proxyOn. Any proxy relation, name and phone
                // already entered stay in the draft, hidden, and reappear when it is switched back
                // on.
                FsChip(if (draft.proxyOn) "已登记" else "不登记", if (draft.proxyOn) FsTone.Jade else FsTone.Neutral, { onDraftChange(draft.copy(proxyOn = !draft.proxyOn)) }, selected = true)
            }
            if (draft.proxyOn) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Proxy relation uses the same exact-string match as the labels; an unmatched
                    // value highlights nothing.
                    PROXY_RELATIONS.forEach { rel ->
                        FsChip(rel, if (draft.proxyRelation == rel) FsTone.Jade else FsTone.Neutral, { onDraftChange(draft.copy(proxyRelation = rel)) }, selected = true)
                    }
                }
                OutlinedTextField(
                    value = draft.proxyName,
                    onValueChange = { onDraftChange(draft.copy(proxyName = it)) },
                    label = { Text("代收人姓名") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Same digit-only, 11-character rule as the recipient phone, so both numbers
                // arrive in the draft in the same form.
                OutlinedTextField(
                    value = draft.proxyPhone,
                    onValueChange = { onDraftChange(draft.copy(proxyPhone = it.filter(Char::isDigit).take(11))) },
                    label = { Text("代收人电话") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Both this row's click and the chip inside it negate isDefault based on the draft
            // value at the last composition.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .clickable { onDraftChange(draft.copy(isDefault = !draft.isDefault)) }
                    .padding(vertical = 4.dp),
            ) {
                Text("设为该主体默认地址", style = FsTheme.type.bodySm, color = FsTheme.colors.ink, modifier = Modifier.weight(1f))
                FsChip(if (draft.isDefault) "是" else "否", if (draft.isDefault) FsTone.Jade else FsTone.Neutral, { onDraftChange(draft.copy(isDefault = !draft.isDefault)) }, selected = true)
            }

            // onSave receives no argument, so the caller must act on the draft it last stored from
            // onDraftChange; a change not yet fed back is not part of what gets saved.
            FsButtonPrimary(
                label = "保存地址",
                onClick = onSave,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
