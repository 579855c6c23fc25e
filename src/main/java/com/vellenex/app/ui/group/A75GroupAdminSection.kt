/*
 * Builds the group administrator section as a sequence of cards: contract and seat status with an
 * invite button, the member list with status chips, aggregated report tiles, and the invoice list
 * with an export button. The caller supplies the contract, seat and departure flags, the member
 * list, and the two callbacks. Seat total, report slices and invoices are read directly from
 * MockGroup. Both A75StatCell and A75ReportCell draw the same rounded tinted tile, but
 * A75ReportCell hides its number when the sample is too small.
 */
package com.vellenex.app.ui.group

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.ComplianceExplain
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.GroupMember
import com.vellenex.app.data.mock.GroupMemberStatus
import com.vellenex.app.data.mock.GroupReportSlice
import com.vellenex.app.data.mock.MockGroup

/** 集团管理员视图：席位与合同、成员与席位、汇总报告、对账与发票；合同到期或席位用尽时不可邀请 */
@Composable
fun A75AdminViewSection(contractExpired: Boolean, seatsUsed: Int, seatsFull: Boolean, members: List<GroupMember>, hasDeparted: Boolean, onInvite: () -> Unit, onExport: () -> Unit) {
    // contractExpired switches the chip between gold and jade, and it also drives the button
    // label, the button's enabled state and the helper caption below.
    FsSectionCard(title = "席位与合同", trailing = { FsStatusChip(text = if (contractExpired) "合同已到期" else "合同有效", tone = if (contractExpired) FsTone.Gold else FsTone.Jade) }) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md), verticalAlignment = Alignment.Top) {
            // The used count comes from the caller and the total from MockGroup.tenant, shown as
            // "used/total"; for example, 8 used of 10 gives "8/10". seatsFull is passed in
            // separately, not computed here.
            A75StatCell("已用席位", "$seatsUsed/${MockGroup.tenant.seatsTotal}", Modifier.weight(1f))
            // Only Invited members are counted, so Active and Disabled ones add nothing, and an
            // empty list shows "0".
            A75StatCell("待接受邀请", members.count { it.status == GroupMemberStatus.Invited }.toString(), Modifier.weight(1f))
        }
        // An expired contract takes precedence over full seats for the label, while either flag
        // disables the button. If both are true, the label shows the expired text and onInvite
        // cannot fire.
        FsButtonPrimary(
            text = if (contractExpired) "合同已到期" else if (seatsFull) "席位已用尽" else "邀请成员",
            onClick = onInvite,
            enabled = !seatsFull && !contractExpired,
            modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md),
        )
        // The caption uses the same precedence as the button label: expired first, then seats
        // full, then the normal invite note.
        Text(
            text = if (contractExpired) "合同到期后不可新增成员；已有成员权益暂停，续约后自动恢复。"
                else if (seatsFull) "席位已全部占用，需平台增补席位后继续邀请；已开通成员不受影响。"
                else "邀请需成员接受；未接受不占用已开通席位。",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
    FsGroupLabel(title = "成员与席位", hint = "仅身份/部门/席位状态 · 不含健康数据")
    FsSectionCard {
        // Rows are emitted in list order, one per member; an empty list leaves the card empty.
        members.forEach { member ->
            FsListRow(
                title = member.name,
                sub = when {
                    // An Active member's sub text is built from the department, then " · activated
                    // at" only when activatedAt is non-null, then a pause note only while the
                    // contract is expired. For example, a null date with an expired contract gives
                    // "dept · pause note".
                    member.status == GroupMemberStatus.Active -> member.dept + (member.activatedAt?.let { " · 开通于 $it" } ?: "") +
                        if (contractExpired) " · 合同到期暂停" else ""
                    // Any status other than Active or Invited falls into the else branch and reads
                    // as disabled with the seat released.
                    member.status == GroupMemberStatus.Invited -> "${member.dept} · 等待接受邀请"
                    else -> "${member.dept} · 已停用 · 席位释放"
                },
                leading = { Icon(Icons.Outlined.Person, contentDescription = null) },
                trailing = {
                    val (text, tone) = when (member.status) {
                        // This when has no else, so it compiles only while these three branches
                        // cover every status. Adding a new status needs a branch here, whereas the
                        // sub text above would route it into its else.
                        GroupMemberStatus.Active -> "已开通" to FsTone.Jade
                        GroupMemberStatus.Invited -> "待接受邀请" to FsTone.Gold
                        GroupMemberStatus.Disabled -> "已停用" to FsTone.Neutral
                    }
                    FsStatusChip(text = text, tone = tone)
                },
            )
        }
        // The departure note depends only on the caller's hasDeparted flag, not on whether any
        // member in the list is Disabled.
        if (hasDeparted) {
            Text(
                text = "成员离职后由管理员停用：席位即时释放、集团权益停止；个人账户与历史健康记录仍归本人，不因离职删除。",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs,
            )
        }
    }
    FsGroupLabel(title = "汇总报告", hint = "仅汇总 · 小记录抑制")
    // Each slice from MockGroup.report gets its own tile, and the tiles are laid out by the card's
    // own content arrangement.
    FsSectionCard(title = "近 30 天") { MockGroup.report.forEach { slice -> A75ReportCell(slice, Modifier) } }
    FsGroupLabel(title = "对账与发票", hint = "合同与结算")
    FsSectionCard {
        // Amounts go through MockGroup.formatFen. "pending" and "issued" get their own labels, and
        // any other status string is labelled paid, while the chip is jade only for exactly "paid"
        // and gold otherwise.
        MockGroup.invoices.forEach { invoice ->
            FsListRow(
                title = "${invoice.period} 对账单",
                sub = "${MockGroup.formatFen(invoice.amountFen)} · ${when (invoice.status) { "pending" -> "待平台确认"; "issued" -> "已开票"; else -> "已支付" }}",
                leading = { Icon(Icons.Outlined.DateRange, contentDescription = null) },
                trailing = { FsStatusChip(text = when (invoice.status) { "pending" -> "待确认"; "issued" -> "已开票"; else -> "已支付" }, tone = if (invoice.status == "paid") FsTone.Jade else FsTone.Gold) },
            )
        }
        // The ghost button only invokes onExport; any export work happens in the caller.
        FsButtonGhost(text = "申请导出对账单", onClick = onExport, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm))
    }
    FsSectionCard { ComplianceExplain(text = "个人账户与历史健康记录归本人所有；管理员与平台只能访问持有人本人明示分享的记录。等额分摊为人工对账基础策略，三方谁余额不足谁透支，结算由 Acme 按合同与对账单执行。") }
}

/**
 * Puts a small grey label above a semibold value. The caller's modifier comes first in the chain,
 * so a weight passed from the Row sets the width before the clip, background and padding apply.
 */
@Composable
private fun A75StatCell(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.cardAlt).padding(horizontal = 12.dp, vertical = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(value, modifier = Modifier.padding(top = 2.dp), color = FsTheme.colors.ink, style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold))
    }
}

/**
 * When the sample is large enough, a non-null value is treated as a fraction, multiplied by 100
 * and truncated by toInt, so 0.678 shows "67%". A null value shows a dash. A sample of exactly 10
 * is not suppressed.
 */
@Composable
internal fun A75ReportCell(slice: GroupReportSlice, modifier: Modifier = Modifier) {
    // 样本少于 10 人时不展示数值
    val suppressed = slice.sample < 10
    Column(modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.cardAlt).padding(horizontal = 12.dp, vertical = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(slice.label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(
            text = if (suppressed) "记录不足" else slice.value?.let { "${(it * 100).toInt()}%" } ?: "—",
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.ink,
            style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
        )
        // The caption follows the same suppression flag, showing the under-10 note instead of the
        // head count.
        Text(
            text = if (suppressed) "记录 < 10 · 不展示" else "记录 ${slice.sample} 人",
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
