/*
 * Three internal composables each draw one card of a journey screen from a caller-supplied list,
 * and each card is wrapped in FsSectionCard with a title and a trailing SectionLink. The lists are
 * only read, field by field, into rows, cells and chips, and no state is held or changed here.
 * onOpen is handed to SectionLink together with a fixed route string, and these functions never
 * call it themselves. Each card ends with a fixed low-contrast note line, at alpha 0.45, below the
 * list-driven content.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.R
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

@Composable
internal fun JourneyHdebSection(hdeb: List<Hdeb>, onOpen: (String) -> Unit) = FsSectionCard(
    title = "四位一体｜观察的证据基础", trailing = { SectionLink("四位一体", "app/steady/hdeb", onOpen) },
) {
    // chunked(2) groups the items two per row, so five items give rows of 2, 2 and 1. An empty
    // list draws no rows, but the hardware row and the note below still appear.
    hdeb.chunked(2).forEach { pair ->
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            // Each cell takes weight 1f, so two cells in a row split its width equally after the
            // sm gap.
            pair.forEach { h ->
                Column(Modifier.weight(1f).clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).padding(10.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CharBox(h.key, FsTheme.colors.brandSoft, FsTheme.colors.brand, 20.dp)
                        Spacer(Modifier.width(8.dp))
                        Text(h.name, color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                        Spacer(Modifier.width(4.dp))
                        // Both the label and the tone come from the same available flag, so they
                        // always agree: true gives the collected label in Jade, and false gives
                        // the needs-info label in Gold.
                        FsStatusChip(if (h.available) "已采集" else "待补资料", if (h.available) FsTone.Jade else FsTone.Gold)
                    }
                    Text(h.data, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 4.dp))
                }
            }
            // A lone last item would otherwise stretch across the whole row. This weighted spacer
            // fills the empty half, so the last cell keeps the same width as the cells above it,
            // for example with three items.
            if (pair.size == 1) Spacer(Modifier.weight(1f))
        }
    }
    // 硬件提供观察：戒指 V80 + 脑电眼罩
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both images are fixed 40dp squares with Crop, so the shape of the drawables cannot
        // change the row height or the space left for the text.
        Image(painterResource(R.drawable.ring), "心电戒指 V80",
            Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
        Spacer(Modifier.width(FsTheme.space.sm))
        Image(painterResource(R.drawable.mask), "脑电眼罩",
            Modifier.size(40.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
        Spacer(Modifier.width(FsTheme.space.sm))
        // weight(1f) gives this text whatever width the two images and spacers leave, so it wraps
        // instead of pushing the images off the row.
        Text("硬件提供观察：心电戒指 V80 夜间持续数据（按设备推算，仅供趋势参考）；脑电眼罩为研发预留，能力待验证。",
            Modifier.weight(1f), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
    }

    Text("渐进采集、不一次填满；未知不等于正常；资料齐全度是完整度，不是健康评分。",
        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
}

@Composable
internal fun JourneyThreeLayersSection(threeLayers: List<ThreeLayer>, onOpen: (String) -> Unit) = FsSectionCard(
    title = "神论三层｜理解的组织方式", trailing = { SectionLink("神论三层", "app/steady/layers", onOpen) },
) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // The index is needed only to decide whether a down arrow follows this layer.
        threeLayers.forEachIndexed { i, layer ->
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).padding(FsTheme.space.md)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The name takes weight 1f, which pushes layer.dir to the right edge of the
                    // header row.
                    Text(layer.name, Modifier.weight(1f), color = FsTheme.colors.ink,
                        style = FsTheme.type.caption.copy(fontWeight = FontWeight.Bold))
                    Text(layer.dir, color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                }
                Text(layer.question, color = FsTheme.colors.inkA(0.8f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), modifier = Modifier.padding(top = 4.dp))
                Text(layer.desc, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 2.dp))
            }
            // Arrows go only between layers: with three layers, indices 0 and 1 get one and index
            // 2 does not, and a single-layer list shows no arrow.
            if (i < threeLayers.size - 1) Text("↓", Modifier.padding(vertical = 2.dp).fillMaxWidth(),
                color = FsTheme.colors.brandA(0.4f), style = FsTheme.type.caption, textAlign = TextAlign.Center)
        }
    }
    Text("三层不是自动诊断分数；每一层都必须能追踪证据、动作和复盘。",
        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
}

@Composable
internal fun JourneyFiveMethodsSection(fiveMethods: List<FiveMethod>, onOpen: (String) -> Unit) = FsSectionCard(
    title = "五法协同｜行动的统一语言", trailing = { SectionLink("五法协同", "app/steady/methods", onOpen) },
) {
    Text("五法 = 五类可执行动作：安神（睡眠情绪）、解郁（压力）、开窍（呼吸缺氧）、定志（作息执行）、养正（饮食活动代谢）。",
        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        modifier = Modifier.padding(bottom = 4.dp))
    // All method rows share one bordered rounded box. They are separated by drawn hairlines rather
    // than each having its own card border.
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
        .background(FsTheme.colors.card).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))) {
        fiveMethods.forEachIndexed { i, m ->
            Row(Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.md, vertical = 10.dp),
                verticalAlignment = Alignment.Top) {
                Text(m.name, color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Bold))
                Spacer(Modifier.width(FsTheme.space.sm))
                // The task text is weighted, so the name and the gap chip keep their natural
                // widths at the two ends and long tasks wrap in the middle.
                Text(m.task, Modifier.weight(1f), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                Spacer(Modifier.width(FsTheme.space.sm))
                // This chip's tone comes from each method's own tone, unlike the legend chips
                // below, which are always Jade.
                FsChip(m.gapName, m.tone, dot = true)
            }
            // A 1dp hairline is drawn only between rows, so five methods give four dividers and
            // one method gives none.
            if (i < fiveMethods.size - 1) Box(
                Modifier.fillMaxWidth().height(1.dp).background(FsTheme.colors.hairline)
            )
        }
    }
    Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint).border(1.dp, FsTheme.colors.brandA(0.15f), RoundedCornerShape(FsTheme.shape.card))
            .padding(10.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each GAP_LEGEND entry is destructured into a chip label and a description, which are
            // drawn as one chip plus text row.
            GAP_LEGEND.forEach { (n, desc) ->
                Row(verticalAlignment = Alignment.Top) {
                    FsChip(n, FsTone.Jade, dot = true)
                    Spacer(Modifier.width(FsTheme.space.sm))
                    Text(desc, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
            }
            Text("先看还缺什么，再生成相应任务；还缺的资料不是销售需求，待补用品须先核查替代与适用性。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 2.dp))
        }
    }
    Text("任务从批准动作库生成，按需建立、不凑数量；药物任务只引用医师签发指示，不由五法生成。",
        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
}
