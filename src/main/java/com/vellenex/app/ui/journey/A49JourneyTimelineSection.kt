/*
 * Draws a vertical journey timeline with one row per stage definition in MAINLINE, looking up each
 * stage's StageState by key. Each row has a left rail with a status node and a right card. The
 * card holds the stage header, the note, an optional wait reason and owner, clickable evidence
 * chips, an optional foundation note and role entry pills. Every tap is passed to onOpen as a
 * route string. Evidence refs are turned into routes by keyword matching in evidenceRoute.
 * Foundation notes come from the stage key together with the registry's current FoundationStatus.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus
import com.vellenex.app.domain.theory.SleepFoundationRegistry.LayerRole

/**
 * 未购买路径提示:取登记簿中未购买的疾病层名拼成一句;
 * 没有未购层时只给出通用提示。
 */
private val UNPURCHASED_NOTE: String = run {
    // The string is built once, when this top-level property is first initialized, from the
    // registry's layer list. It keeps only Disease-role layers whose purchased flag is false and
    // joins their names with "、". For example, unpurchased layers A and B give
    // "未购买路径（A、B）不生成正在进行的服务。".
    val names = SleepFoundationRegistry.multiDiseaseLayers
        .filter { it.role == LayerRole.Disease && !it.purchased }
        .map { it.name }
    if (names.isEmpty()) "未购买路径不生成正在进行的服务。"
    else "未购买路径（${names.joinToString("、")}）不生成正在进行的服务。"
}

/**
 * Matching is exact and case-sensitive. Any other string, including an empty or unrecognised
 * status, is labelled "未开始".
 */
private fun statusLabel(status: String): String = when (status) {
    "active" -> "进行中"; "done" -> "已完成"; "waiting" -> "等待"; else -> "未开始"
}

// 按证据引用中的关键词映射到对应页面路由
private fun evidenceRoute(ref: String): String = when {
    // Branches are tested top to bottom and the first keyword hit wins. So a ref containing both
    // "睡眠" and "评估" opens the sleep metric archive, not the AI judgement page. A ref matching no
    // keyword falls through to "app/data".
    ref.contains("设备") || ref.contains("睡眠") || ref.contains("心率") -> R.metricRoute("sleep", "archive")
    ref.contains("判读") || ref.contains("解读") || ref.contains("假设") || ref.contains("评估") -> R.aiJudgementRoute()
    ref.contains("处方") || ref.contains("审方") || ref.contains("用药") -> "app/clinical/rx"
    ref.contains("目标") || ref.contains("建档") || ref.contains("同意") -> "app/onboarding"
    ref.contains("任务") -> "app/tasks"
    // "PlanProposal" is matched as a literal, case-sensitive substring, unlike the other branches,
    // which look for Chinese keywords.
    ref.contains("复盘") || ref.contains("PlanProposal") -> "app/review"
    ref.contains("订单") || ref.contains("履约") || ref.contains("子单") || ref.contains("服务项") -> "app/orders"
    else -> "app/data"
}

/**
 * 每阶段下的「基础服务」注记,按基础状态给出文案与色调;
 * 没有对应注记的阶段返回 null。
 */
private fun foundationStageNote(stageKey: String, status: FoundationStatus): FoundationStageNote? {
    // The gate is resolved for every stage key, but only the "review" note reads it (gate.review).
    // That text is prepended to the fixed reminder sentence.
    val gate = SleepFoundationRegistry.gateFor(status)
    return when (stageKey) {
        "understand" -> FoundationStageNote(
            text = "基础评估与疾病理解分开呈现：基础先解释睡眠时长/连续性/节律与白天功能，不合成总分，也不把关联写成因果。",
            tone = when (status) {
                // In the "understand" note Red has no case of its own and falls to Gold. In the
                // "review" note just below, Red maps to Risk.
                FoundationStatus.Green -> FsTone.Jade
                FoundationStatus.Unknown -> FsTone.Neutral
                else -> FsTone.Gold
            },
        )
        "review" -> FoundationStageNote(
            text = gate.review + " 基础复盘是服务过程的一层，不替代服务记录、随访与专业评估。",
            tone = when (status) {
                FoundationStatus.Green -> FsTone.Jade
                FoundationStatus.Unknown -> FsTone.Neutral
                FoundationStatus.Red -> FsTone.Risk
                else -> FsTone.Gold
            },
        )
        "fulfill" -> when (status) {
            // Only the "fulfill" notes append UNPURCHASED_NOTE. It is appended straight after the
            // closing "。", so the two sentences read on without a separator.
            FoundationStatus.Green -> FoundationStageNote("按批准方案进行；基础维持任务不占用疾病服务流程。$UNPURCHASED_NOTE", FsTone.Jade)
            FoundationStatus.Unknown -> FoundationStageNote("资料不足不生成正在进行的服务。$UNPURCHASED_NOTE", FsTone.Neutral)
            FoundationStatus.Red -> FoundationStageNote("暂缓疾病加量服务；仅保留安全筛查、转介与基础低风险支持。$UNPURCHASED_NOTE", FsTone.Risk)
            else -> FoundationStageNote("低剂量与监测可继续服务；疾病加量服务暂缓，待基础复盘达标。$UNPURCHASED_NOTE", FsTone.Gold)
        }
        "intervene" -> when (status) {
            // "intervene" uses the same status-to-tone mapping as "fulfill": Green to Jade,
            // Unknown to Neutral, Red to Risk and other statuses to Gold. It does not append the
            // unpurchased note.
            FoundationStatus.Green -> FoundationStageNote("基础稳定：基础维持任务与疾病服务可按批准路径并行。", FsTone.Jade)
            FoundationStatus.Unknown -> FoundationStageNote("先补基础最小集；不生成默认疾病处方。", FsTone.Neutral)
            FoundationStatus.Red -> FoundationStageNote("基础先行：暂缓疾病加量服务，先处理基础并转专业评估。", FsTone.Risk)
            else -> FoundationStageNote("基础任务先行；疾病服务只并行监测与低剂量/支持性条目，疾病处方加量暂缓。", FsTone.Gold)
        }
        else -> null
    }
}

/**
 * stageStates must contain an entry for every MAINLINE key, or first() throws
 * NoSuchElementException. Entries whose keys are not in MAINLINE are ignored. If a key appears
 * twice, the earliest entry is used. Rows follow MAINLINE order, not the list order.
 */
@Composable
fun A49JourneyTimelineSection(
    stageStates: List<StageState>,
    onOpen: (String) -> Unit,
) {
    // 垂直时间线:每个 MAINLINE 阶段一行,左侧为轨与节点,右侧为阶段卡。
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The loop index i is only used to hide the rail above the first node and below the last
        // one.
        MAINLINE.forEachIndexed { i, def ->
            val state = stageStates.first { it.key == def.key }
            val isActive = state.status == "active"
            // The foundation status is read from the registry on each pass, not taken as a
            // parameter. foundationStageNote returns null for stage keys without a note, and then
            // the note block is skipped.
            val foundationNote = foundationStageNote(def.key, SleepFoundationRegistry.status)

            // IntrinsicSize.Min makes the row as tall as its content, so fillMaxHeight on the rail
            // column matches the card's height. Without it, the weighted lower rail segment would
            // have no bounded height to fill.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                verticalAlignment = Alignment.Top,
            ) {
                // ── 时间线轨 + 节点 ──
                Column(
                    modifier = Modifier.width(16.dp).fillMaxHeight(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // This fixed 8dp segment places the node slightly below the card top. It is
                    // transparent for the first stage, so the line appears to start at the first
                    // node.
                    Box(
                        Modifier.width(1.dp).height(8.dp)
                            .background(if (i == 0) Color.Transparent else FsTheme.colors.inkA(0.1f)),
                    )
                    // The ring is gold for waiting and brand for done or active. Any other status
                    // gets a faint ink ring.
                    val nodeRing = when (state.status) {
                        "waiting" -> FsTheme.colors.gold
                        "done", "active" -> FsTheme.colors.brand
                        else -> FsTheme.colors.inkA(0.2f)
                    }
                    // Done nodes are filled with brand colour and get a small card-coloured dot in
                    // the centre. All other nodes keep the card fill, so they look hollow.
                    val nodeFill = if (state.status == "done") FsTheme.colors.brand else FsTheme.colors.card
                    Box(
                        Modifier.size(14.dp).clip(CircleShape).background(nodeFill)
                            .border(2.dp, nodeRing, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        if (state.status == "done") {
                            Box(Modifier.size(6.dp).clip(CircleShape).background(FsTheme.colors.card))
                        }
                    }
                    // weight(1f) lets this segment take whatever height is left in the rail
                    // column, down to the card's bottom. It is transparent for the last stage, so
                    // the line ends at the final node.
                    Box(
                        Modifier.width(1.dp).weight(1f)
                            .background(if (i == MAINLINE.lastIndex) Color.Transparent else FsTheme.colors.inkA(0.1f)),
                    )
                }
                Spacer(Modifier.width(FsTheme.space.sm))

                // ── 右卡 ──
                val cardBorder = when {
                    // Only the active stage gets the brand-tinted border. Every other status uses
                    // the hairline colour.
                    isActive -> FsTheme.colors.brandA(0.3f)
                    else -> FsTheme.colors.hairline
                }
                Column(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(FsTheme.colors.card)
                        .border(1.dp, cardBorder, RoundedCornerShape(FsTheme.shape.card))
                        .padding(16.dp),
                ) {
                    // 卡头:含图标 + 小标签
                    val iconNeutral = state.status != "done" && state.status != "active"
                    // iconNeutral is false only for "done" and "active", so both show brand
                    // colours. "waiting" gets gold tones, and any other status gets muted ink on
                    // the control background.
                    val iconColor = when {
                        !iconNeutral -> FsTheme.colors.brand
                        state.status == "waiting" -> FsTheme.colors.goldDeep
                        else -> FsTheme.colors.inkA(0.45f)
                    }
                    val iconBg = when {
                        !iconNeutral -> FsTheme.colors.brandSoft
                        state.status == "waiting" -> FsTheme.colors.goldSoft
                        else -> FsTheme.colors.controlBg
                    }
                    // Done and active share the Jade tone; statusLabel still gives them different
                    // text.
                    val chipTone = when (state.status) {
                        "done", "active" -> FsTone.Jade
                        "waiting" -> FsTone.Gold
                        else -> FsTone.Neutral
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Box(
                            Modifier.size(32.dp).clip(RoundedCornerShape(FsTheme.shape.chip)).background(iconBg),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The icon shows the first character of the stage name. An empty name
                            // yields an empty string, not an error.
                            Text(
                                text = def.name.take(1),
                                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                                color = iconColor,
                            )
                        }
                        Spacer(Modifier.width(FsTheme.space.sm))
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The number shown comes from def.index, not the loop index.
                                // Reordering MAINLINE therefore does not renumber the stages.
                                Text(
                                    "环节 ${def.index}",
                                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    def.name,
                                    style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
                                    color = FsTheme.colors.ink,
                                )
                                Spacer(Modifier.width(8.dp))
                                FsStatusChip(statusLabel(state.status), chipTone)
                            }
                            Text(
                                def.desc,
                                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                                modifier = Modifier.padding(top = 2.dp),
                            )
                        }
                    }

                    // 主体:备注 + 等待原因/责任方 + 证据链接
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.card))
                            .background(FsTheme.colors.cardAlt)
                            .padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.sm),
                    ) {
                        // The note is always rendered, even when it is empty. The wait-reason and
                        // owner lines below appear only when their values are non-null.
                        Text(
                            text = state.note,
                            style = FsTheme.type.caption,
                            color = FsTheme.colors.inkA(0.8f),
                        )
                        state.waitReason?.let {
                            Text(
                                "等待原因：$it", style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep,
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                        state.owner?.let {
                            Text(
                                "责任方：$it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                                modifier = Modifier.padding(top = 4.dp),
                            )
                        }
                        // The chip row is skipped for an empty list, so no extra 4dp top padding
                        // is added. FlowRow wraps chips onto further lines when they overflow the
                        // width.
                        if (state.evidenceRefs.isNotEmpty()) {
                            FlowRow(
                                modifier = Modifier.padding(top = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // Each chip routes through evidenceRoute when tapped. For example,
                                // a ref "睡眠报告" contains "睡眠" and opens R.metricRoute("sleep",
                                // "archive").
                                state.evidenceRefs.forEach { ref ->
                                    Box(
                                        Modifier
                                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                                            .background(FsTheme.colors.card.copy(alpha = 0.7f))
                                            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                                            .clickable { onOpen(evidenceRoute(ref)) }
                                            .padding(horizontal = 8.dp, vertical = 2.dp),
                                    ) {
                                        Text(ref, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                                    }
                                }
                            }
                        }
                    }

                    // 该阶段的「基础服务」注记
                    foundationNote?.let { fn ->
                        val (fColor, fBg) = fsToneColors(fn.tone)
                        // fsToneColors returns a pair that is destructured into a foreground and a
                        // background colour. The foreground colours the text and, at 20% alpha,
                        // the border.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp)
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(fBg)
                                .border(1.dp, fColor.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.chip))
                                .padding(horizontal = 8.dp, vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // This short fixed label sits to the left of the note. The note text
                            // takes the remaining width through weight(1f) and wraps under itself.
                            Text("基础", color = fColor, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                            Text(
                                fn.text,
                                modifier = Modifier.weight(1f),
                                color = fColor,
                                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                            )
                        }
                    }

                    // 角色入口胶囊组
                    FlowRow(
                        modifier = Modifier.padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Entries are destructured into a label and a route. Unlike evidence
                        // chips, the route is passed to onOpen unchanged, with no keyword mapping.
                        def.entries.forEach { (label, route) ->
                            Row(
                                Modifier
                                    .clip(CircleShape)
                                    .border(1.dp, FsTheme.colors.brandA(0.2f), CircleShape)
                                    .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                                    .clickable { onOpen(route) }
                                    .padding(horizontal = 12.dp, vertical = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    label, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                    color = FsTheme.colors.brandDark,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
