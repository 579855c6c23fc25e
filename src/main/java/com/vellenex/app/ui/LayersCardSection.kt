/*
 * Renders one LayerView as a card: LayerCard lays out the header, the user text, a metadata strip,
 * bullet items, evidence references, a hypothesis panel for the Zhoushen layer and a collapsible
 * professional note, with MetaText, JadeMonoChip and RefRow drawing the small repeated pieces. The
 * private when-mappings turn ReviewStatus, HypothesisStatus and LayerSourceKind into labels or
 * FsTone values for chips. AxisHypothesisStore is the only shared state: the card collects its
 * entries flow so it recomposes on changes, reads a hypothesis status from it, and writes to it
 * through two buttons. The caller supplies index and count, which drive the position chip and the
 * arrow between cards.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.HypothesisStatus
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.LayerSourceKind
import com.vellenex.app.data.model.LayerView
import com.vellenex.app.data.model.ReviewStatus
import com.vellenex.app.domain.theory.AxisHypothesisStore

/**
 * An exhaustive when over the enum, so a new ReviewStatus value will not compile until it gets a
 * label here.
 */
private fun reviewStatusName(s: ReviewStatus) = when (s) {
    ReviewStatus.Unreviewed -> "待评审"
    ReviewStatus.Reviewed -> "已评审"
    ReviewStatus.Stale -> "已过期"
}

/**
 * Matches reviewStatusName case for case. Unreviewed is gold, Reviewed is jade and Stale is
 * neutral, so the chip's colour and text always agree.
 */
private fun reviewStatusTone(s: ReviewStatus): FsTone = when (s) {
    ReviewStatus.Unreviewed -> FsTone.Gold
    ReviewStatus.Reviewed -> FsTone.Jade
    ReviewStatus.Stale -> FsTone.Neutral
}

/**
 * Uses the same colours as the review chip for the shared cases. The extra Rejected case gets the
 * Risk tone.
 */
private fun axisStatusTone(s: HypothesisStatus): FsTone = when (s) {
    HypothesisStatus.Proposed -> FsTone.Gold
    HypothesisStatus.Reviewed -> FsTone.Jade
    HypothesisStatus.Rejected -> FsTone.Risk
    HypothesisStatus.Stale -> FsTone.Neutral
}

/**
 * Exhaustive like the mappings above. The result only feeds the "来源 · …" metadata line.
 */
private fun sourceKindName(k: LayerSourceKind) = when (k) {
    LayerSourceKind.Observation -> "观察"
    LayerSourceKind.SelfReported -> "自述"
    LayerSourceKind.Professional -> "专业记录"
}

@Composable
fun LayerCard(view: LayerView, index: Int, count: Int) {
    // Reading the store keeps this card recomposing when hypothesis entries change
    val changes by AxisHypothesisStore.entries.collectAsState()
    // The size read makes the collected state used in this body, so the subscription above is not
    // dropped as dead code.
    @Suppress("UNUSED_VARIABLE") val tick = changes.size
    // remember keeps the fold state only while this card stays in the composition. It is not saved
    // across recreation, so the professional note starts folded again.
    var expanded by remember { mutableStateOf(false) }
    val c = FsTheme.colors

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(c.card)
            .border(1.dp, c.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
    ) {
        // Header row: layer name, position chip, then the review chip pushed to the far end.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                view.layer.displayName, style = FsTheme.type.headingSm, color = c.ink,
            )
            Spacer(Modifier.width(8.dp))
            // index is zero-based and is shown one-based. For example, index 0 with count 3 reads
            // "第 1/3 层".
            FsStatusChip("第 ${index + 1}/$count 层", FsTone.Neutral)
            // A weighted spacer takes up the free width, so the review chip sits at the right
            // edge.
            Spacer(Modifier.weight(1f))
            // The review chip appears only when the view carries a review status. A null status
            // leaves the header with just the name and the position chip.
            view.reviewStatus?.let {
                FsStatusChip(reviewStatusName(it), reviewStatusTone(it))
            }
        }
        Text(
            view.userText,
            style = FsTheme.type.headingSm.copy(lineHeight = 24.sp, fontWeight = FontWeight.Medium),
            color = c.ink,
            modifier = Modifier.padding(horizontal = 4.dp),
        )
        // —— 版本 / 有效期 / 来源 / episode 元信息 ——
        FlowRow(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(c.cardAlt)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The id is always emitted, in monospace. The remaining metadata entries each appear
            // only when their field is non-null.
            MetaText(view.id ?: "", mono = true)
            view.assessmentVersion?.let { MetaText(it) }
            // Validity is shown only if validFrom is set. With validTo also set it reads "start
            // 起生效 · end 止"; otherwise it uses the open-ended "持续有效" wording.
            view.validFrom?.let {
                MetaText(view.validTo?.let { end -> "$it 起生效 · $end 止" } ?: "$it 起生效 · 持续有效")
            }
            view.sourceKind?.let { MetaText("来源 · ${sourceKindName(it)}") }
            view.episodeId?.let { MetaText("episode $it", mono = true) }
        }
        // Each item becomes a row with a small brand-coloured dot and caption text. An empty items
        // list renders an empty column.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            view.items.forEach { item ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The 8dp top padding lowers the 4dp dot so it lines up with the first text
                    // line rather than the row's top.
                    Box(Modifier.padding(top = 8.dp).size(4.dp).clip(CircleShape).background(c.brand))
                    Text(
                        item,
                        style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                        color = c.inkA(0.65f),
                    )
                }
            }
        }
        // takeIf turns an empty list into null, so both null and empty evidence lists skip the
        // whole row, icon included.
        view.evidenceRefs?.takeIf { it.isNotEmpty() }?.let { refs ->
            Row(
                Modifier.padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Icon(
                    Icons.Filled.Search, contentDescription = null,
                    tint = c.brand,
                    modifier = Modifier.padding(top = 2.dp).size(12.dp),
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Every reference gets its own monospace chip. The explanatory caption flows
                    // after the last chip in the same FlowRow.
                    refs.forEach { JadeMonoChip(it) }
                    Text(
                        "证据引用 · 可回溯原始记录",
                        style = FsTheme.type.captionXs,
                        color = c.inkA(0.45f),
                        modifier = Modifier.padding(top = 2.dp),
                    )
                }
            }
        }
        // —— 假设层：反证 / 其他影响因素 / 评审操作 ——
        if (view.layer == Layer.Zhoushen) {
            // This tinted panel is built only when the layer is Layer.Zhoushen. Cards for other
            // layers have no hypothesis status and no review buttons.
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.goldSoft.copy(alpha = 0.6f))
                    .border(1.dp, c.gold.copy(alpha = 0.25f), RoundedCornerShape(12.dp))
                    .padding(10.dp),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "关联假设状态",
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = c.inkA(0.8f),
                        )
                        Spacer(Modifier.width(8.dp))
                        // A null or blank id falls back to the key "zhoushen", so every such card
                        // reads the same store entry. The buttons below derive the key the same
                        // way, which keeps them writing to the entry this chip shows.
                        val hypId = view.id?.takeIf { it.isNotBlank() } ?: "zhoushen"
                        // The store is asked for the status under hypId, and the view's own
                        // axisStatus is passed in too. Because the card collects the store's
                        // entries, this lookup runs again when they change.
                        val hyp = AxisHypothesisStore.statusOf(hypId, view.axisStatus)
                        FsStatusChip(hyp.displayName, axisStatusTone(hyp))
                        Spacer(Modifier.width(8.dp))
                        Text(
                            "待专业复核，保留反证位；不宣布病因",
                            style = FsTheme.type.captionXs,
                            color = c.inkA(0.45f),
                        )
                    }
                    // RefRow returns early when the list is null or empty, so each of these two
                    // rows simply disappears when there is nothing to show. Border and text use
                    // the tone colour at 30% and 70% alpha.
                    RefRow("反证", FsTone.Risk, view.counterRefs,
                        borderColor = c.risk.copy(alpha = 0.3f), textColor = c.risk.copy(alpha = 0.7f))
                    RefRow("其他影响因素", FsTone.Info, view.confounderRefs,
                        borderColor = c.info.copy(alpha = 0.3f), textColor = c.info.copy(alpha = 0.7f))
                    // 用户手动标记需重审 / 已评审
                    val hypId = view.id?.takeIf { it.isNotBlank() } ?: "zhoushen"
                    // Two equally weighted buttons split the row in half.
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        FsButtonGhost(
                            "标记需重审",
                            {
                                // Sends the shared key along with a fixed reason text. The chip
                                // above reflects the outcome only through the store.
                                AxisHypothesisStore.markStale(
                                    hypId,
                                    "用户标记需重审 · 受影响任务只读",
                                )
                            },
                            Modifier.weight(1f),
                        )
                        // Writes under the same hypId as the stale button and the status chip.
                        FsButtonGhost(
                            "标记已评审",
                            { AxisHypothesisStore.markReviewed(hypId) },
                            Modifier.weight(1f),
                        )
                    }
                }
            }
        }
        // —— 专业视角：折叠/展开 ——
        view.proLabel?.let { pro ->
            Column(Modifier.padding(horizontal = 4.dp)) {
                // The whole arrow-and-label row is the tap target, and each tap flips the
                // remembered fold state.
                Row(
                    Modifier.clickable { expanded = !expanded },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The same down-arrow icon turns 180° when the note is open, so no second icon
                    // is needed.
                    Icon(
                        Icons.Filled.KeyboardArrowDown, contentDescription = null,
                        tint = c.brand,
                        modifier = Modifier.size(16.dp).rotate(if (expanded) 180f else 0f),
                    )
                    Text("专业视角", style = FsTheme.type.captionXs, color = c.brand)
                }
                // The note text is composed only while expanded. When folded it takes no space at
                // all.
                if (expanded) {
                    Text(
                        pro,
                        style = FsTheme.type.captionXs.copy(fontFamily = FontFamily.Monospace, lineHeight = 16.sp),
                        color = c.inkA(0.65f),
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(c.cardAlt)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
            }
        }
        // The connector arrow is drawn on every card except the last. For example, with count 3,
        // index 2 gets none; with count 0 or 1, no card gets one.
        if (index < count - 1) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.KeyboardArrowDown, contentDescription = null,
                    tint = c.brand.copy(alpha = 0.4f), modifier = Modifier.size(16.dp),
                )
            }
        }
    }
}

// 元信息行：小号字，可选等宽字体
@Composable
private fun MetaText(text: String, mono: Boolean = false) {
    // All metadata shares one caption style at 45% ink. Only the font family changes with mono.
    Text(
        text,
        style = FsTheme.type.captionXs.copy(
            fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default,
            lineHeight = 16.sp,
        ),
        color = FsTheme.colors.inkA(0.45f),
    )
}

// 证据引用芯片：品牌浅色底 + 等宽品牌色文字
@Composable
private fun JadeMonoChip(text: String) {
    // Used for evidence references only. It has no border, unlike the RefRow chips, so the two
    // kinds of reference look different.
    val c = FsTheme.colors
    Box(
        Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(c.brandTint)
            .padding(horizontal = 8.dp, vertical = 4.dp),
    ) {
        Text(text, style = FsTheme.type.captionXs.copy(fontFamily = FontFamily.Monospace), color = c.brand)
    }
}

// “反证 / 其他影响因素”行：状态芯片 + 等宽引用芯片
@Composable
private fun RefRow(
    title: String,
    tone: FsTone,
    refs: List<String>?,
    borderColor: Color,
    textColor: Color,
) {
    // Returning before any layout keeps a missing or empty list from leaving a lone title chip.
    if (refs.isNullOrEmpty()) return
    // The title chip stays at the start, while the reference chips wrap in a FlowRow beside it.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        FsStatusChip(title, tone)
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Every chip uses the card background with the caller's border and text colours, so
            // one function serves both the counter-evidence and confounder rows.
            refs.forEach { ref ->
                Box(
                    Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.card)
                        .border(1.dp, borderColor, RoundedCornerShape(FsTheme.shape.chip))
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                ) {
                    Text(
                        ref,
                        style = FsTheme.type.captionXs.copy(fontFamily = FontFamily.Monospace),
                        color = textColor,
                    )
                }
            }
        }
    }
}
