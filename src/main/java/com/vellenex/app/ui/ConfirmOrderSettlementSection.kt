/*
 * Renders the checkout settlement card: a header counting separate payment groups, the total
 * amount, fixed pricing and no-auto-renewal notices, and one submit button. The button's label and
 * enabled state are both derived from the same caller-supplied flags. Health risk, a pending
 * change review and an already active pathway each block submission and add their own follow-up
 * controls below the button. The composable keeps no state. Every action leaves through onSubmit,
 * onOpenChangeReview or onNavigateModule, the last receiving a route string.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.domain.theory.SleepFoundationRegistry

@Composable
fun SettlementSection(
    payGroups: Map<String, List<CheckoutLine>>,
    amountFen: Int,
    healthRisk: Boolean,
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
    foundationPathwayId: String,
    changeReviewNotice: String?,
    activePathwayId: String?,
    submitting: Boolean,
    lines: List<CheckoutLine>,
    onSubmit: () -> Unit,
    onOpenChangeReview: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    // The trailing label counts map entries, so three payer groups read as three payment intents;
    // an empty map switches to the no-payee wording.
    FsSectionCard(
        title = "结算",
        trailing = {
            Text(
                if (payGroups.isNotEmpty()) "${payGroups.size} 笔独立支付意图" else "无待支付主体",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        Text("应付总额（按主体分别结算）", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(
            fen2yuan(amountFen),
            color = FsTheme.colors.brandDark,
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
        )
        Text(
            "价格说明：按必需包含项合计；本页不是付款凭证。价格或资料规则变化时需重新确认后再支付。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text(
            "付款前请核对：适用条件与不适用情形、交付与生效方式、退款与售后责任主体；未定义政策的包含项不销售。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 2.dp),
        )
        Text(
            "不自动续费、不自动续购：到期或次数用尽只提醒，不会默认勾选或自动扣款；继续使用需你再次确认。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 2.dp),
        )
        // Enabled requires not submitting, at least one non-excluded line, and none of the three
        // blockers. While submitting, or when every line is excluded, the button is disabled but
        // still shows the default submit label.
        FsButtonPrimary(
            text = when {
                // The label branches are checked in order, so health risk wins over a pending
                // review, which wins over an active pathway. With both healthRisk and a notice,
                // only the health-risk text appears. The default label uses maxOf, so an empty
                // payGroups map still reads one intent.
                healthRisk -> "先稳基础后再确认"
                changeReviewNotice != null -> "资料更新待复核，暂不可确认"
                activePathwayId != null -> "该路径已有生效套餐"
                else -> "提交订单 · 生成 ${maxOf(payGroups.size, 1)} 笔支付意图"
            },
            onClick = onSubmit,
            enabled = !submitting && lines.any { !it.excluded } && activePathwayId == null && !healthRisk && changeReviewNotice == null,
            modifier = Modifier.fillMaxWidth(),
        )
        // The caller's notice is shown with a fixed suffix appended; the ghost button hands off to
        // onOpenChangeReview.
        if (changeReviewNotice != null) {
            FsNoticeBar(
                "$changeReviewNotice。未受影响的记录、任务与已批准内容继续按原条件运行；复核完成并解除标记后可再次确认。",
                FsTone.Gold,
            )
            FsButtonGhost(
                "查看待复核清单与影响",
                onClick = onOpenChangeReview,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Because of the else-if, the yellow-foundation dosing hint only appears without health
        // risk, and never when foundationPathwayId equals "cond-501".
        if (healthRisk) {
            Text("基础健康待改善：暂缓疾病套餐支付；先处理基础并转专业评估后再确认。", color = FsTheme.colors.risk, style = FsTheme.type.captionXs)
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                // The plan route comes from R.planRoute(), while the clinical route is a literal
                // string.
                FsButtonGhost("套餐 · 基础", onClick = { onNavigateModule(R.planRoute()) }, modifier = Modifier.weight(1f))
                FsButtonGhost("转专业 · 医药", onClick = { onNavigateModule("app/clinical") }, modifier = Modifier.weight(1f))
            }
        } else if (foundationStatus == SleepFoundationRegistry.FoundationStatus.Yellow && foundationPathwayId != "cond-501") {
            Text("当前仅按低剂量/监测启动，基础 2 周复盘后再加量。", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
        }
        // This block is independent of the health-risk one, so both rows can show together.
        if (activePathwayId != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                FsButtonGhost("先做阶段复盘", onClick = { onNavigateModule("app/review") }, modifier = Modifier.weight(1f))
                FsButtonGhost("联系客服关闭方案", onClick = { onNavigateModule("app/support") }, modifier = Modifier.weight(1f))
            }
        }
        // This duplicate-click sentence is static text. Within this composable, the only guard
        // against repeat taps is disabling the button while submitting.
        Text("重复点击不会产生重复订单（2 秒内重复提交不会重复处理）；支付前请核对组合、包含项与收款主体。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}
