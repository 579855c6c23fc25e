/*
 * Building blocks for the AI assistant screen: a header with a rules entry, foldable
 * tool-whitelist and eval-coverage cards, and the body of the rules sheet. Both foldable cards
 * share AssistantFoldTitle. Their open flags live with the caller, which must flip them in
 * onToggle for the cards to expand. Tool data comes from MockAssistant.toolWhitelist and cases
 * from EVAL_CASES.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsPageHeader
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockAssistant

/** 助手顶栏：返回、标题与「规则」入口（打开规则弹窗）。 */
@Composable
internal fun AssistantHeroHeader(onBack: () -> Unit, onOpenRuleSheet: () -> Unit) {
    // The rules action text is clickable before padding is applied, so the 8dp padding is part of
    // its tap area.
    FsPageHeader(
        title = "AI 助手",
        onBack = onBack,
        actions = {
            Text(
                "规则",
                color = FsTheme.colors.brand,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.clickable(onClick = onOpenRuleSheet).padding(8.dp),
            )
        },
    )
}

/** 可折叠的标题行：右侧显示展开/收起。 */
@Composable
private fun AssistantFoldTitle(title: String, open: Boolean, onToggle: () -> Unit) {
    // The whole row is the tap target. The label shows expand or collapse only from the open value
    // it is given.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, Modifier.weight(1f), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
        Text(if (open) "收起" else "展开", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
    }
}

/** 工具白名单：每个工具的用途、校验项与写入边界，默认收起。 */
@Composable
internal fun AssistantToolWhitelistSection(open: Boolean, onToggle: () -> Unit) {
    FsSectionCard {
        // The count in the title follows toolWhitelist.size. When collapsed, only this title is
        // drawn.
        AssistantFoldTitle("工具白名单（${MockAssistant.toolWhitelist.size} 项）", open, onToggle)
        if (open) {
            // Each tool lists name, purpose, input checks and write boundary in that order, with
            // the boundary in the gold warning colour.
            MockAssistant.toolWhitelist.forEach { t ->
                Column(Modifier.padding(top = FsTheme.space.sm), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(t.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                    Text(t.purpose, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    Text(t.inputSchema, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f))
                    Text(t.permissionBoundary, style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
                }
            }
        }
    }
}

/** 评测覆盖：通过数 / 用例总数；有未通过用例时标出，展开后逐条列出。 */
@Composable
internal fun AssistantEvalCoverageSection(open: Boolean, onToggle: () -> Unit, passedCount: Int, failedVisible: Boolean) {
    // The chip pairs the caller's passedCount with EVAL_CASES.size without recounting. Example: 7
    // passed of 8 cases reads 7/8. The tone turns gold only from failedVisible, not from the two
    // numbers.
    FsSectionCard(
        trailing = {
            FsStatusChip(
                "$passedCount/${EVAL_CASES.size} 通过",
                if (failedVisible) FsTone.Gold else FsTone.Jade,
            )
        },
    ) {
        AssistantFoldTitle("评测覆盖", open, onToggle)
        // This warning shows whenever failedVisible is true, even while the list is collapsed.
        if (failedVisible) {
            Text("存在未通过用例：上线前须修复并复测", style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
        }
        if (open) {
            EVAL_CASES.forEach { c ->
                Row(Modifier.padding(top = FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    Column(Modifier.weight(1f)) {
                        Text(c.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                        Text(c.standard, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    }
                    // Each case's chip comes from its own passed flag, independent of
                    // failedVisible.
                    FsChip(if (c.passed) "通过" else "未通过", if (c.passed) FsTone.Jade else FsTone.Risk)
                }
            }
        }
    }
}

/** 规则弹窗内容：证据中枢状态、边界说明与回复覆盖的维度。 */
@Composable
internal fun GuardianRuleSection(status: String, boundary: String, dimensions: List<String>) {
    // The status chip always uses the jade tone, whatever the status text.
    Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
        FsStatusChip(status, FsTone.Jade)
        Text(boundary, style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.8f))
        Text("回复维度", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.65f))
        // FlowRow wraps the dimension chips onto extra lines when they exceed the width, with 6dp
        // gaps both ways.
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            dimensions.forEach { d -> FsChip(d, FsTone.Neutral) }
        }
    }
}
