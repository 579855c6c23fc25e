/*
 * Renders the family-invite section: a form for choosing a relation, entering a phone number and
 * picking authorization scopes, or, once `result` is non-null, a receipt for the sent invite. The
 * composable holds no state of its own. `relation`, `phone`, `scopes`, `result`, `isSending` and
 * `error` all come from the caller, and every user action is passed back through a callback. The
 * caller therefore drives the flow by updating those values. Chip taps, filtered phone input and
 * the send button feed the callbacks, and supplying a `result` switches the view to the receipt.
 */
package com.vellenex.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.FamilyInviteResult
import com.vellenex.app.api.FamilyInviteScope
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/** 家人关系选项 */
private val RELATION_OPTIONS = listOf("父亲", "母亲", "配偶", "子女", "兄弟姐妹", "其他")

/**
 * 邀请家人区块。
 *
 * 只做布局与回调（onRelationChange / onPhoneChange / onToggleScope /
 * onSendInvite / onResetInvite），不持有 scopes/phone 等可变态，
 * 状态与回调均由调用方注入。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FamilyInviteSection(
    relation: String,
    onRelationChange: (String) -> Unit,
    phone: String,
    onPhoneChange: (String) -> Unit,
    scopes: Set<String>,
    onToggleScope: (String) -> Unit,
    result: FamilyInviteResult?,
    isSending: Boolean,
    error: String?,
    onResetInvite: () -> Unit,
    onSendInvite: () -> Unit,
) {
    // The receipt and the form are mutually exclusive. Only a non-null `result` selects the
    // receipt, so the form returns when the caller clears it, for example after `onResetInvite`.
    FsSectionCard(title = "邀请家人") {
        if (result != null) {
            // 已发送回执
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.7f))
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            ) {
                // `phoneMasked` is shown exactly as the result provides it, and this section does
                // no masking of its own.
                Text(
                    text = "邀请已发送至 ${result.phoneMasked}",
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brandDark,
                )
                // When `expiresAt` is null, `let` yields null and `orEmpty` turns it into "", so
                // the status line ends right after the label. Otherwise " · 有效期至 " plus the value
                // is appended before the full stop.
                val expiresText = result.expiresAt?.let { " · 有效期至 $it" }.orEmpty()
                // The relation shown here comes from the current `relation` parameter, not from
                // `result`. If the caller changes it after sending, the receipt text changes too.
                Text(
                    text = "状态：${result.getStatusLabel()}${expiresText}。" +
                        "已发送「$relation」关系邀请，对方接受并完成关系核验后成为家庭成员；" +
                        "此后仍需逐项授权，关系本身不开放任何访问。",
                    color = FsTheme.colors.inkA(0.8f),
                    style = FsTheme.type.captionXs,
                )
                // 本次申请的授权范围：按 key 查找显示名，找不到时显示 key 本身
                val scopeLabels = scopes.joinToString("、") { key ->
                    FamilyInviteScope.all.find { it.first == key }?.second ?: key
                }
                // If `scopes` is empty, `joinToString` returns "" and nothing appears after the
                // colon. Labels appear in the set's iteration order.
                Text(
                    text = "本次申请的授权范围：$scopeLabels。对方接受后可在成员卡中逐项调整或撤回。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                // 家人代购认领提示
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                        .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text(
                        text = "家人代购汇合点：对方接受后需确认服务对象，方可认领已购服务/设备；" +
                            "认领不改变原订单收款主体与售后责任。",
                        color = FsTheme.colors.goldDeep,
                        style = FsTheme.type.captionXs,
                    )
                }
                // Modifier order matters here. `clip` precedes `clickable`, so the touch ripple is
                // circular, and `padding` comes after `clickable`, so the padded area is also
                // tappable.
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.3f), CircleShape)
                        .clickable(onClick = onResetInvite)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    Text(
                        text = "再邀请一位",
                        color = FsTheme.colors.brand,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    )
                }
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // 关系选择
                Text(
                    text = "与你的关系",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.65f),
                )
                // FlowRow wraps the six relation chips onto further lines when the width runs out.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A chip is highlighted only when `relation` equals its text exactly. An empty
                    // or unlisted relation highlights none. Tapping an already selected chip still
                    // calls `onRelationChange` with the same value.
                    RELATION_OPTIONS.forEach { opt ->
                        FsChip(
                            label = opt,
                            tone = if (relation == opt) FsTone.Jade else FsTone.Neutral,
                            onClick = { onRelationChange(opt) },
                        )
                    }
                }
                // 手机号：仅保留数字，最多 11 位
                FsField(
                    value = phone,
                    onValueChange = { input ->
                        val digits = input.filter { it.isDigit() }.take(11)
                        onPhoneChange(digits)
                    },
                    label = "对方手机号（仅用于匹配邀请）",
                    keyboardType = KeyboardType.Phone,
                )
                // 授权范围
                Text(
                    text = "授权范围（可多选，接受后仍可逐项调整）",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.65f),
                )
                // Scope chips come from `FamilyInviteScope.all`, destructured as key/label pairs.
                // Each tap hands the key to `onToggleScope`, and adding or removing it from
                // `scopes` is left to the caller.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A key in `scopes` with no entry in `FamilyInviteScope.all` gets no chip
                    // here, but the receipt would still list it by its raw key.
                    FamilyInviteScope.all.forEach { (key, label) ->
                        FsChip(
                            label = label,
                            tone = if (key in scopes) FsTone.Jade else FsTone.Neutral,
                            onClick = { onToggleScope(key) },
                        )
                    }
                }
                // Errors appear only in the form branch. While a receipt is showing, `error` is
                // not rendered.
                if (error != null) {
                    Text(text = error, color = FsTheme.colors.risk, style = FsTheme.type.captionXs)
                }
                // 发送邀请
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The label checks run in priority order, and `enabled` is true only when all
                    // three checks pass. An 11-digit phone with at least one scope while not
                    // sending shows "发送邀请给" plus the relation and can be pressed.
                    FsButtonPrimary(
                        text = when {
                            // Sending takes precedence, so the button reads "正在发送…" and stays
                            // disabled even when the other inputs are valid.
                            isSending -> "正在发送…"
                            // The phone field's filter keeps digits and takes the first 11. For
                            // example, "+86 123-4567-8901" becomes "86123456789", which is 11
                            // digits, so this check passes even though the last digit was dropped.
                            phone.length < 11 -> "填写 11 位手机号"
                            // Reached only with a full-length phone number, so this hint appears
                            // once the number is complete but no scope is selected.
                            scopes.isEmpty() -> "至少选择一项授权"
                            else -> "发送邀请给$relation"
                        },
                        onClick = onSendInvite,
                        enabled = !isSending && phone.length == 11 && scopes.isNotEmpty(),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // 隐私说明
                Text(
                    text = "手机号只以掩码上传与回显，明文不出本机；邀请被接受前无法查看对方任何资料。" +
                        "未成年人由监护人发起，关系与适用规则单独核验。",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}
