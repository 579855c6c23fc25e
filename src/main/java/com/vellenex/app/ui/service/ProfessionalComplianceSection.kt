/*
 * Builds a compliance section for a service screen in Jetpack Compose: a group label, then one
 * section card holding a capability list, a disclosure link line, three notice cards and an
 * after-sale panel. Every link reports a route string through the onNavigate callback instead of
 * navigating itself; disclosure routes come from R.aboutRoute, the others are literal paths.
 * ComplianceCard frames the three notices, choosing a gold or brand palette by flag and a badge
 * that shows either an icon or a one-character label. The listed content is read from the
 * CAPABILITIES and AFTER_SALE_STEPS collections.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Refresh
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip

/**
 * Stateless section; its only input is the navigation callback, so the caller decides how each
 * route string is handled.
 */
@Composable
internal fun ProfessionalComplianceSection(onNavigate: (String) -> Unit) {
    FsGroupLabel(title = "资质与合规", sub = "公示 · 广告边界")

    FsSectionCard(
        title = "资质与合规",
        trailing = { SectionLink("机构公示", onClick = { onNavigate(R.aboutRoute("disclosure")) }) },
    ) {
        Text("能力矩阵 · 逐项声明", color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        // Each capability's status is mapped by capMeta to a label and tone pair, which is
        // destructured and passed straight to FsStatusChip at the row's end.
        CAPABILITIES.forEach { cap ->
            val (label, tone) = capMeta(cap.status)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.paper.copy(alpha = 0.6f))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                    .padding(horizontal = 12.dp, vertical = FsTheme.space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Name and note both take weight(1f), so they split the width left after the chip
                // equally; only the name is capped at two lines with an ellipsis, so a long note
                // makes the row taller instead.
                Text(cap.name, color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), modifier = Modifier.weight(1f),
                    maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text(cap.note, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f).padding(horizontal = FsTheme.space.sm))
                FsStatusChip(label, tone)
            }
        }
        // The sentence is built from three Text calls so that only the middle phrase is clickable;
        // it fires the same disclosure route as the card's trailing link.
        Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
            Text("机构公示、医务人员执业信息公示与投诉渠道详见 ", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            Text("机构信息公示", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                modifier = Modifier.clickable { onNavigate(R.aboutRoute("disclosure")) })
            Text("（公开了解）。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }

        ComplianceCard(gold = true, label = "划", topPadding = FsTheme.space.md) {
            Text(
                buildAnnotatedString {
                    // The title and body are appended as separate pieces with a fullwidth comma
                    // between them, all in one unstyled string.
                    append("医学划线示意"); append("\uFF0C"); append("价格、优惠、功效对照与 OTC 边界以展示时的全屏划线对照为准；不承诺疗效，若有不适请停止并就医。")
                },
                fontSize = 11.sp, color = FsTheme.colors.inkA(0.65f), lineHeight = 16.sp,
            )
        }

        // Unlike the first notice, this text sets no lineHeight, so it uses the default line
        // spacing for 11.sp.
        ComplianceCard(gold = true, label = "告", topPadding = FsTheme.space.sm) {
            Text(
                "页面内可识别广告标签与确认流程：检测 / 咨询 / 服务预约等类目不得伪装为无标签商品，须经充分展示与真实点击确认后方可继续；不以诱导情绪施压替代信息披露。",
                fontSize = 11.sp, color = FsTheme.colors.inkA(0.65f),
            )
        }

        // Because an icon is passed, the badge shows the icon and this label is never drawn.
        ComplianceCard(gold = false, label = "安", topPadding = FsTheme.space.sm, icon = Icons.Filled.HealthAndSafety) {
            Column {
                Text(
                    buildAnnotatedString {
                        // Only the lead phrase gets the bold brandDark span; the rest inherits the
                        // Text's color and style.
                        withStyle(SpanStyle(color = FsTheme.colors.brandDark, fontWeight = FontWeight.Bold)) { append("不适申报与暂停推荐承诺") }
                        append("：出现不适或病情变化，立即停止相关推荐并转医师 / 实体就诊路线；不以成交目标要求专业人员放行。")
                    },
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                )
                // This link uses a literal route path rather than R.aboutRoute.
                SectionLink("用药安全与不适申报", onClick = { onNavigate("app/clinical/safety") }, modifier = Modifier.padding(top = 4.dp))
            }
        }

        // 售后 8 步 / 退款独立（不得捆绑撤诉）
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.sm)
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.brandSoft.copy(alpha = 0.5f))
                .border(1.dp, FsTheme.colors.brand.copy(0.2f), RoundedCornerShape(12.dp))
                .padding(FsTheme.space.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Refresh, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(FsTheme.space.sm))
                Text("售后受理 8 步", color = FsTheme.colors.brandDark, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.weight(1f))
                SectionLink("售后与工单", onClick = { onNavigate("app/support") })
            }
            // chunked(2) lays the steps out two per row; the number is rowIndex * 2 + i + 1, so
            // the second step of the second row (rowIndex 1, i 1) shows 4. With an odd count the
            // last chunk holds one step, whose weight(1f) then takes the full row width.
            AFTER_SALE_STEPS.chunked(2).forEachIndexed { rowIndex, pair ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
                    verticalAlignment = Alignment.Top,
                ) {
                    pair.forEachIndexed { i, step ->
                        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Top) {
                            Text("${rowIndex * 2 + i + 1}.", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                            Spacer(Modifier.width(4.dp))
                            // Only the text before the first fullwidth colon is shown;
                            // substringBefore returns the whole step when no such colon is
                            // present.
                            Text(step.substringBefore("："), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, maxLines = 2, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
            // The refund notice uses the gold palette inside the brand-tinted panel, matching the
            // gold ComplianceCard colors.
            Text(
                "退款不以撤回投诉为前提：不得要求用户先撤投诉再处理退款；投诉事实与售后处理分别记录、互不抵销。",
                color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs,
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm).clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.chip))
                    .padding(horizontal = 12.dp, vertical = FsTheme.space.sm),
            )
        }
    }
}

/**
 * Shared frame for a notice: a tinted rounded row with a small badge on the left and the caller's
 * content filling the rest.
 */
@Composable private fun ComplianceCard(
    gold: Boolean, label: String, topPadding: Dp,
    icon: ImageVector? = null,
    content: @Composable () -> Unit,
) {
    // All three colors switch together on the gold flag: goldDeep, goldSoft and gold versus brand,
    // brandSoft and brand, with the same alpha values the after-sale panel uses.
    val color = if (gold) FsTheme.colors.goldDeep else FsTheme.colors.brand
    val bg = if (gold) FsTheme.colors.goldSoft.copy(alpha = 0.6f) else FsTheme.colors.brandSoft.copy(alpha = 0.5f)
    val border = if (gold) FsTheme.colors.gold.copy(alpha = 0.3f) else FsTheme.colors.brand.copy(0.2f)
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = topPadding)
            .clip(RoundedCornerShape(12.dp)).background(bg).border(1.dp, border, RoundedCornerShape(12.dp))
            .padding(FsTheme.space.md),
        verticalAlignment = Alignment.Top,
    ) {
        // The 20dp badge fills with the accent color at 15 percent alpha, so its glyph drawn at
        // full accent color stands out against it.
        Box(
            modifier = Modifier.size(20.dp).clip(RoundedCornerShape(6.dp)).background(color.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            // A non-null icon takes precedence and the label is ignored; the label is drawn as
            // text only when icon is null.
            if (icon != null) Icon(icon, null, modifier = Modifier.size(12.dp), tint = color)
            else Text(label, color = color, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold))
        }
        Spacer(Modifier.width(FsTheme.space.sm))
        // weight(1f) gives the content whatever width remains after the badge and spacer, so long
        // text wraps beside the badge rather than under it.
        Box(modifier = Modifier.weight(1f)) { content() }
    }
}
