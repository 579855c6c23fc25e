/*
 * Draws static sections of a knowledge screen with Compose: a recovery-foundation card, a
 * chronic-care topics card and a disclaimer footer. The sections keep no state; the cards hand a
 * route string to the caller's onOpen when a button or row is tapped, and navigation is left to
 * that caller. All text is fixed except two values read from SleepFoundationRegistry while the
 * foundation card composes. The deep-link section has an empty body, so placing it draws nothing.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry

@Composable
fun A19KnowledgeDeepLinkSection(onOpen: (String) -> Unit) {
    // 本入口不再展示，函数体为空。
}

@Composable
fun A19SleepFoundationSection(onOpen: (String) -> Unit) {
    FsSectionCard(title = "节律/恢复基础是多病种共用前置层", right = {}) {
        FsChip(label = "基础优先", tone = FsTone.Jade)
        // Pairs of bold title and body text. The second body splices in
        // SleepFoundationRegistry.statusLabel each time this content composes, so the shown status
        // follows whatever the registry holds at that moment.
        val points = listOf(
            "基础不是单一病因" to SleepFoundationRegistry.foundationBoundary,
            "基础健康待稳定，先稳 2 周" to "当前基础健康为「${SleepFoundationRegistry.statusLabel}」；先完成基础任务与 2 周复盘，再讨论疾病处方加量。",
            "疾病处方加量需先稳基础" to "待稳定时仅保留监测与低剂量/支持性条目；待改善时先处理基础并转专业评估，不以默认规则推进。",
        )
        points.forEach { (title, body) ->
            Text(
                androidx.compose.ui.text.buildAnnotatedString {
                    // The title is darker (alpha 0.8) than the body (alpha 0.65). A full-width
                    // colon is appended so each point reads as one run, "title：body", inside a
                    // single Text.
                    withStyle(SpanStyle(color = FsTheme.colors.inkA(0.8f), fontWeight = FontWeight.SemiBold)) { append("$title：") }
                    append(body)
                },
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
        // Both buttons take weight(1f), so they split the row width evenly. Top alignment keeps
        // their tops level if one label wraps.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // This route is built by R.planRoute, while the second button passes a literal path
            // string.
            FsButtonGhost(
                text = "多病种协调",
                onClick = { onOpen(R.planRoute("coordination")) },
                modifier = Modifier.weight(1f),
            )
            FsButtonGhost(
                text = "慢病解析",
                onClick = { onOpen("app/conditions") },
                modifier = Modifier.weight(1f),
            )
        }
        Text(
            "只读本机样本 · 不替代诊断",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

@Composable
fun A19TcmEcosystemSection(onOpen: (String) -> Unit) {
    FsSectionCard(title = "中医慢病生态", right = {}) {
        // Each Triple is destructured as title, description and route. A tap anywhere on the row
        // sends that route to onOpen. The clip comes before clickable, so the touch ripple follows
        // the rounded card shape.
        listOf(
            Triple("病种科普", "100 个病种的分层、就医提醒与随访边界", "app/conditions"),
            Triple("调理方科普", "食疗 / 外治 / 起居 / 穴位，证据等级与禁忌", "app/formulas"),
            Triple("就医准备", "中医诊所资质、服务能力与预约须知", "app/clinics"),
        ).forEach { (title, desc, route) ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .clickable { onOpen(route) }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) lets the text column fill the leftover width, which pushes the arrow
                // to the row's right edge.
                Column(Modifier.weight(1f)) {
                    Text(title, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                    Text(desc, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
                // The arrow has a null content description, so it is decorative only.
                Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(16.dp), FsTheme.colors.inkA(0.45f))
            }
        }
        Text(
            "科普不提供个体处方、穴位处方或药味剂量；需要行动时进入病种详情或专业评估。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

@Composable
fun A19KnowledgeFooterSection() {
    // The border uses the same rounded shape as the clip, so the outline follows the clipped
    // corners. The padding is the md spacing plus 2dp.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md + 2.dp),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top,
    ) {
        // Because the row aligns to Top, the 2dp top padding moves the check mark down inside its
        // 16dp box, bringing it closer to the first line of text.
        Icon(Icons.Default.Check, null, Modifier.size(16.dp).padding(top = 2.dp), FsTheme.colors.brand)
        Text(
            "每篇科普关联问题编号 / 域 / 方法 / 阶段，经内容负责人审核；阅读后可补资料或完成理解反馈。记录阅读来源仅用于服务连续性，不等于营销同意；营销推送由「隐私与授权管理」单独控制、可随时撤回。公众科普不附受监管医疗 / 药品 / 器械 / 保健食品等交易导流；科普完成不等于成交，内容不构成诊断或治疗建议。",
            color = FsTheme.colors.brandDark, style = FsTheme.type.captionXs,
        )
    }
}
