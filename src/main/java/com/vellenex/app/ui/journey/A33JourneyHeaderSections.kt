/*
 * Composable sections for the top of the journey page, each drawing one FsHeroCard or
 * FsSectionCard from its parameters and fixed content. The hero, answer and stage overview
 * sections pick their text by whether a file exists or a current stage is known, showing either
 * stage names and positions or prompts to set a goal and create a file. The sentence, loop and
 * stage overview sections take an onOpen callback and pass it a route string when a link is
 * tapped. They hold no state of their own, so the caller supplies all stage data and handles
 * navigation.
 */
package com.vellenex.app.ui.journey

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsSectionCard

/**
 * 旅程页顶部头图：有案卷时显示目标、路径与当前阶段进度，否则显示建档提示。
 */
@Composable
fun JourneyHeroSection(
    hasFile: Boolean,
    goal: String,
    pathwayName: String,
    stageIndex: Int,
    currentStage: Stage,
) {
    // The hero card holds a caption, a fixed headline and a status chip, and only the caption and
    // the chip text change with hasFile.
    FsHeroCard {
        // The caption appends the goal only when a file exists, so goal is ignored when hasFile is
        // false.
        Text(
            if (hasFile) "我的案卷 · $goal" else "全过程服务说明 · 尚未建立案卷",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
        )
        Text(
            "稳态重建 = 观察 → 理解 → 行动 → 反馈 → 调整",
            style = FsTheme.type.heading.copy(fontWeight = FontWeight.Bold),
            color = FsTheme.colors.onBrandText,
        )
        // The chip is clipped before its background is drawn, so the glass fill follows the
        // rounded chip shape instead of a plain rectangle.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.glassBg)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.CheckCircle, null, tint = FsTheme.colors.gold, modifier = Modifier.size(12.dp))
            Spacer(Modifier.width(FsTheme.space.xs))
            // stageIndex is zero-based, so a stageIndex of 2 shows as stage 3. The total of 6 is
            // fixed in the text and is not read from any stage list.
            Text(
                if (hasFile) "$pathwayName · 第 ${stageIndex + 1}/6 阶段（${currentStage.name}）"
                else "尚未建立案卷：先选择关注目标并完成建档，进程从「资料准备」开始",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.onBrandText.copy(alpha = 0.9f),
            )
        }
    }
}

/**
 * Shows the question this page answers and a single next-step line, which comes from stage when a
 * file exists or is an onboarding prompt when it does not.
 */
@Composable
fun JourneyAnswerSection(hasFile: Boolean, index: Int, currentStage: Stage, stage: Stage?) {
    FsSectionCard(
        title = "本页回答",
        icon = { Icon(Icons.Filled.Info, null, tint = FsTheme.colors.brand) },
    ) {
        Text(
            "稳态重建全流程怎么走、我现在在哪、下一步是什么。",
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.inkA(0.8f),
        )
        Text(
            buildAnnotatedString {
                // Without a file, stage is not read at all and only the onboarding hint is shown.
                if (!hasFile) {
                    append("尚未建立案卷：先在「今日」或「慢病」选择关注目标并完成建档，本页随后按你的真实进度显示所在阶段。")
                } else {
                    // A null stage means there is no next stage, so the line changes to a message
                    // saying the stage is complete and is reviewed before the next round or the
                    // end.
                    val name = stage?.name ?: "阶段完成，复盘确认后进入下一轮或结束"
                    append("下一步：$name。")
                }
            },
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brandDark,
        )
    }
}

/**
 * Sums up the platform in one styled sentence, lists SENTENCE_ROWS with a tappable link on each
 * row, and ends with a fixed note on what its capabilities cover.
 */
@Composable
fun JourneySentenceSection(onOpen: (String) -> Unit) {
    FsSectionCard(
        title = "一句话看懂青禾康养集团",
        icon = { Icon(Icons.Filled.Star, null, tint = FsTheme.colors.brand) },
    ) {
        Text(
            buildAnnotatedString {
                // One SpanStyle is shared by every highlighted phrase, so changing it recolours
                // all four at once while the joining text keeps the base colour.
                val em = SpanStyle(color = FsTheme.colors.brand)
                append("「青禾康养集团 · 中医现代化稳态健康平台，")
                withStyle(em) { append("以神论三层、四位一体、五法协同为框架") }
                append("，")
                withStyle(em) { append("结合硬件持续数据、用户实际情况与专业服务") }
                append("，为用户提供")
                withStyle(em) { append("适配其状态与目标的稳态重建套餐及全过程服务") }
                append("，形成")
                withStyle(em) { append("观察—理解—行动—反馈—调整循环") }
                append("。」")
            },
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.inkA(0.8f),
        )
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            // Each entry gives a key, a value, a link label and a route, and the route is passed
            // to onOpen unchanged.
            SENTENCE_ROWS.forEach { s ->
                Row(verticalAlignment = Alignment.Top) {
                    // A fixed 32dp key column lines the value text up across rows, whatever the
                    // key length.
                    Text(s.k, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold),
                        color = FsTheme.colors.brand, modifier = Modifier.width(32.dp))
                    // weight(1f) gives the value the width left after the key and the link, so a
                    // long value wraps instead of pushing the link off the row.
                    Text(s.v, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.weight(1f))
                    Spacer(Modifier.width(FsTheme.space.sm))
                    // Only this inner row is clickable, so taps on the key or value text do
                    // nothing and only the label and arrow navigate.
                    Row(
                        modifier = Modifier.clickable { onOpen(s.route) },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(s.toLabel, style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
                        Icon(Icons.Filled.KeyboardArrowRight, null,
                            tint = FsTheme.colors.brand, modifier = Modifier.size(12.dp))
                    }
                }
            }
        }
        // The border uses the same rounded shape as the clip, and the padding comes after it, so
        // the content sits inside the outline.
        Box(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.brandTint)
                .border(1.dp, FsTheme.colors.brandA(0.15f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md),
        ) {
            Column {
                Text("能力说明", style = FsTheme.type.caption.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.brandDark)
                Text(
                    buildAnnotatedString {
                        // Only the first sentence gets the darker ink and medium weight, and the
                        // second sentence keeps the text's base colour.
                        withStyle(SpanStyle(color = FsTheme.colors.ink, fontWeight = FontWeight.Medium)) {
                            append("本页与全平台所有「智能」能力，均以已交付的真实功能与验证结果为准。")
                        }
                        append("未验证能力（眼罩脑电、眼镜等）一律标注「研发规划」，不以概念代替功能。")
                    },
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/** 一个框架贯穿全过程（观察—理解—行动—反馈—调整）+ 支持执行说明与套餐构成。 */
@Composable
fun JourneyLoopSection(onOpen: (String) -> Unit) {
    // Draws the LOOP steps as a vertical chain, then a support box with the package breakdown and
    // four support links.
    FsSectionCard(
        title = "一个框架贯穿全过程",
        icon = { Icon(Icons.Filled.Refresh, null, tint = FsTheme.colors.brand) },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The index is needed only to decide whether an arrow follows the current step.
            LOOP.forEachIndexed { i, s ->
                Row(verticalAlignment = Alignment.Top) {
                    // The badge shows only the first character of the step key. An empty key gives
                    // an empty badge rather than an error, because take(1) returns an empty
                    // string.
                    CharBox(s.key.take(1), FsTheme.colors.brandSoft, FsTheme.colors.brand, 28.dp)
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        // Bottom alignment puts the smaller secondary text on the same baseline
                        // area as the bolder key.
                        Row(verticalAlignment = Alignment.Bottom) {
                            Text(s.key, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.ink)
                            Spacer(Modifier.width(FsTheme.space.sm))
                            Text(s.by, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                        }
                        Text(s.desc, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
                            modifier = Modifier.padding(top = 2.dp))
                    }
                }
                // Arrows go only between steps. With five entries, indices 0 to 3 get an arrow and
                // the last does not, and an empty LOOP draws nothing.
                if (i < LOOP.size - 1) {
                    Text("↓", style = FsTheme.type.captionXs, color = FsTheme.colors.brandA(0.4f),
                        modifier = Modifier.padding(start = 12.dp, top = 2.dp, bottom = 2.dp))
                }
            }
        }
        Box(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.brandTint)
                .border(1.dp, FsTheme.colors.brandA(0.15f), RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md),
        ) {
            Column {
                Text("支持执行（贯穿全程的横贯层）", style = FsTheme.type.caption.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.brandDark)
                Text(
                    buildAnnotatedString {
                        // The plain, emphasised and plain parts are appended in order to form one
                        // sentence, so the emphasised clause must stay between the other two.
                        append("服务与商品支持行动落地：健康管理师 人工服务、单品适配、套餐、必要医疗分支。")
                        withStyle(SpanStyle(color = FsTheme.colors.ink, fontWeight = FontWeight.Medium)) {
                            append("支持执行不决定诊断与处方")
                        }
                        append("——套餐不能反过来决定诊断和处方。")
                    },
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
                    modifier = Modifier.padding(top = 4.dp),
                )
                // 套餐构成：目标·行动·支持·交付·复盘 各一行说明。
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.card.copy(alpha = 0.8f))
                        .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.chip))
                        .padding(10.dp),
                ) {
                    Column {
                        Text("套餐 = 目标 · 行动 · 支持 · 交付 · 复盘的持续服务方案",
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold),
                            color = FsTheme.colors.goldDeep)
                        // Each pair is destructured into its label and description. The label gets
                        // its own semibold span, and the colon and description use the text's base
                        // style.
                        listOf(
                            "目标" to "整体状态层明确功能目标，全部包含项服务于目标",
                            "行动" to "五类动作从批准动作库生成，按需建立",
                            "支持" to "健康管理师 人工服务、单品与设备、替代观察",
                            "交付" to "子订单按收款主体拆分，药品服务独立追溯",
                            "复盘" to "阶段复盘引用基线与可能影响结果的其他因素，驱动下一阶段",
                        ).forEach { (k, v) ->
                            Text(buildAnnotatedString {
                                withStyle(SpanStyle(color = FsTheme.colors.inkA(0.8f), fontWeight = FontWeight.SemiBold)) { append(k) }
                                append("：$v")
                            }, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))
                        }
                    }
                }
                // FlowRow wraps the links onto more lines when all four do not fit the card width.
                FlowRow(
                    modifier = Modifier.padding(top = FsTheme.space.sm),
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
                ) {
                    SupportLink("健康管理师服务", "app/service", onOpen)
                    SupportLink("单品", "app/mall", onOpen)
                    // The package route comes from R.packagesRoute(), while the other three routes
                    // are literal strings.
                    SupportLink("套餐", R.packagesRoute(), onOpen)
                    SupportLink("医疗分支", "app/clinical", onOpen)
                }
            }
        }
    }
}

/**
 * 阶段总览：稳态重建各阶段依次列出，已完成 / 当前 / 未开始分别标注；没有当前阶段时只列阶段。
 */
@Composable
fun JourneyStageOverviewSection(
    stages: List<Stage>,
    currentIdx: Int,
    cur: Stage,
    next: Stage?,
    hasCurrent: Boolean,
    onOpen: (String) -> Unit,
) {
    // The list order sets the displayed numbering. The stage at index 0 is labelled 1, whatever
    // its own fields say.
    FsSectionCard(title = "阶段总览", icon = { Icon(Icons.Filled.Refresh, null, tint = FsTheme.colors.brand) }) {
        stages.forEachIndexed { i, stage ->
            Row(verticalAlignment = Alignment.Top, modifier = Modifier.padding(vertical = 2.dp)) {
                // done is checked before current, so a stage flagged as both shows a check mark
                // and not a dot.
                Text(
                    when {
                        stage.done -> "✓"
                        stage.current -> "●"
                        else -> "○"
                    },
                    color = if (stage.done || stage.current) FsTheme.colors.brand else FsTheme.colors.inkA(0.35f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.width(20.dp),
                )
                Column {
                    // Only the current stage gets semibold text at 0.9 alpha, and done and pending
                    // stages share the lighter 0.7 style.
                    Text(
                        "${i + 1}. ${stage.name}",
                        style = FsTheme.type.captionXs.copy(fontWeight = if (stage.current) FontWeight.SemiBold else FontWeight.Normal),
                        color = FsTheme.colors.inkA(if (stage.current) 0.9f else 0.7f),
                    )
                    Text(stage.plain, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
            }
        }
        // cur and next are read only when hasCurrent is true. For example, currentIdx 1 with a
        // next stage gives stage 2 followed by that next stage's name, and a null next appends a
        // note that this is the last stage.
        Text(
            if (hasCurrent) "当前：第 ${currentIdx + 1} 阶段「${cur.name}」" + (next?.let { " · 下一步：${it.name}" } ?: " · 已是最后阶段")
            else "尚未识别当前阶段：先选目标并建档。",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.inkA(0.65f),
            modifier = Modifier.padding(top = 4.dp),
        )
        // The footer link always opens the same fixed route, whatever the stage state.
        Text(
            "看稳态重建 ›",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brand,
            modifier = Modifier.clickable { onOpen("app/steady/rebuild") },
        )
    }
}
