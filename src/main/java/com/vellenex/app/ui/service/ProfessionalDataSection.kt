/*
 * Renders the professional data-and-evidence section as a single card. Its rows sit under
 * single-character badges, followed by a boxed data-management summary. `ProfessionalDataSection`
 * builds the card and calls `DataDisciplineRow` once per badge; each row gets a badge that shows
 * an icon when one is passed and otherwise the letter. The example line is the only text built
 * from `mapRule`. Every other label is fixed. Both the card's header action and the inline
 * authorisation link send the same `"app/privacy"` route to `onNavigate`.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MappingRule

/** 数据纪律 + 口径说明 (数/证/基/总 + 数据管理说明 + 用途分开定义). */
@Composable
fun ProfessionalDataSection(
    onNavigate: (String) -> Unit,
    mapRule: MappingRule,
) {
    FsGroupLabel("数据与证据纪律", "不合成健康总分")
    // The header action and the inline link further down both navigate to `"app/privacy"`, so
    // changing the route means editing both places.
    FsSectionCard(title = "数据与证据纪律", action = {
        SectionLink("隐私与授权", { onNavigate("app/privacy") })
    }) {
        DataDisciplineRow("数") {
        }
        // An icon is passed here, so the badge shows the Description icon and the letter `"证"` is
        // never drawn.
        DataDisciplineRow("证", FsTheme.space.sm, Icons.Filled.Description) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // `weight(1f)` gives the text whatever width the `Row` has left, so long copy
                    // wraps instead of overflowing.
                    Text(
                        buildAnnotatedString {
                            // Only the lead phrase is inside the bold span. The explanation after
                            // the colon keeps the caption style's normal weight.
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("证据质量标注与算法版本引用") }
                            append("：每项结论标注来源与质量；设备指标为按设备推算、仅供趋势参考——")
                        },
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.weight(1f),
                    )
                }
                // The chip text is a fixed literal. It is not read from `mapRule`.
                FsChip(
                    "设备算法版本 v2.61 未变更（本周）",
                    FsTone.Neutral,
                    dot = true,
                    modifier = Modifier.padding(top = 2.dp),
                )
                // The text is built from six `mapRule` fields. `targetLayer` and `targetDomain`
                // are joined with no separator, so a layer of `"L2"` and a domain of `"Sleep"`
                // render as `"L2Sleep"`.
                Text(
                    "对应示例：${mapRule.inputEvidence} → ${mapRule.targetLayer}${mapRule.targetDomain}，${mapRule.outputType}（${mapRule.ruleVersion} · ${mapRule.statusLabel}）。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
        DataDisciplineRow("基", FsTheme.space.sm) {
        }
        // Like the `"证"` row, this row passes an icon, so the Shield replaces the letter `"总"` in
        // the badge.
        DataDisciplineRow("总", FsTheme.space.sm, Icons.Filled.Shield) {
            HealthClaimFilterCard()
        }
        // Data-management explainer box.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.md)
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.paper.copy(alpha = 0.7f))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(12.dp))
                .padding(FsTheme.space.md),
        ) {
            Text(
                "数据管理说明（摘选）",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.inkA(0.8f),
            )
            // Each entry becomes one check-marked row. If `DATA_GOV_ACCEPTANCE` is empty, only the
            // heading and the footer row render.
            DATA_GOV_ACCEPTANCE.forEach { item ->
                Row(
                    Modifier.padding(top = 4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The 2dp top padding falls inside the 12dp size, so it nudges the glyph down
                    // without making the row any taller.
                    Icon(
                        Icons.Filled.CheckCircle,
                        contentDescription = null,
                        tint = FsTheme.colors.brand,
                        modifier = Modifier
                            .size(12.dp)
                            .padding(top = 2.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(item, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
            }
            Row(
                modifier = Modifier.padding(top = FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // The weighted text takes the leftover width, so the link always keeps its own
                // natural width at the trailing edge.
                Text(
                    "数据用途分开定义、逐项授权：拒绝非必要营销或模型训练不阻断合法已购服务。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "管理授权 →",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.brand,
                    modifier = Modifier.clickable { onNavigate("app/privacy") },
                )
            }
        }
    }
}

/**
 * Draws a 20dp rounded badge, an 8dp gap, and then the content. The content gets the rest of the
 * width through `weight(1f)`. `topGap` spaces a row from the one above it; it defaults to zero,
 * which is what the first row relies on.
 */
@Composable
private fun DataDisciplineRow(
    letter: String,
    topGap: Dp = 0.dp,
    icon: ImageVector? = null,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = topGap),
        verticalAlignment = Alignment.Top,
    ) {
        // `clip` comes before `background` so the `brandSoft` fill takes the 6dp rounded corners.
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(FsTheme.colors.brandSoft),
            contentAlignment = Alignment.Center,
        ) {
            // When `icon` is non-null it takes precedence over `letter`. `letter` is drawn only
            // when `icon` is null.
            if (icon != null) {
                Icon(icon, contentDescription = null, tint = FsTheme.colors.brand, modifier = Modifier.size(12.dp))
            } else {
                Text(
                    letter,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold),
                    color = FsTheme.colors.brand,
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // The content sits in a weighted `Box`, so any composable passed in is limited to the
        // width left after the badge and spacer.
        Box(modifier = Modifier.weight(1f)) { content() }
    }
}
