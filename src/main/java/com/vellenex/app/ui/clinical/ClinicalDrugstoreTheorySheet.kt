/*
 * Renders one product's fit profile as a scrollable bottom sheet, built from a
 * ProductTheoryProfile plus MockIntel lookups for rule, condition and template names.
 * DrugTheorySheet lays the profile out from top to bottom: a fixed boundary banner, the overall
 * verdict and its reasons, theory chips, rule and reference lines, alternatives and budget, daily
 * burden, per-condition verdicts, optional safety flags and a closing disclaimer. fitToneOf turns
 * each FitVerdict into a chip tone and is used for both the overall verdict and the per-condition
 * verdicts. Bullet formats the lines of the gold alternatives panel.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.FitVerdict
import com.vellenex.app.data.mock.MockIntel
import com.vellenex.app.data.mock.ProductTheoryProfile

/**
 * 单品适配档案底部弹窗。
 *
 *  - 顶部明示"药品边界说明"；
 *  - 适配结论（Eligible / NeedsReview / Blocked / Unknown）+ 理由；
 *  - 三层×四类×五法理论对应；
 *  - 多病种适配差异、安全提示、预计负担（每日）。
 */
@Composable
fun DrugTheorySheet(
    profile: ProductTheoryProfile,
    name: String,
    onClose: () -> Unit,
) {
    // The lookup runs on every recomposition and can return null. When it does, the rule line
    // below shows only the rule ID.
    val rule = MockIntel.mappingRuleOf(profile.theory.mappingRuleId)
    // This function only ever passes visible = true. Closing the sheet therefore depends on the
    // caller reacting to onClose and no longer composing this function.
    FsBottomSheet(visible = true, onDismiss = onClose, title = "单品适配档案 · $name") {
        // The remembered scroll state keeps the scroll position across recompositions while the
        // tall content scrolls inside the sheet.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.md),
        ) {
            // 边界说明 banner —— 药品由有效专业决定形成服务项目，不走 AI 选药
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
            ) {
                Text(
                    "药品边界说明：药品由有效专业决定形成服务项目，不走 AI 选药；" +
                        "本档案仅呈现该 商品 与病种路径的支持关系。",
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs,
                )
            }

            // 适配结论
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // legalClass always shows as a neutral chip. The verdict chip's colour comes from
                // fitToneOf, so NeedsReview, for example, renders in Gold.
                FsStatusChip(profile.legalClass, FsTone.Neutral)
                FsStatusChip(profile.fit.label, fitToneOf(profile.fit))
                Text("六步适配结论", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            }
            // Each reason gets its own row, and an empty list draws nothing. The fixed 12.dp dot
            // column plus weight(1f) keeps wrapped reason text aligned to a single indent.
            profile.fitReasons.forEach { r ->
                Row(verticalAlignment = Alignment.Top) {
                    Text("·", modifier = Modifier.width(12.dp), color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                    Text(r, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
                }
            }

            // 理论对应（三层×四类×五法）
            Text("理论对应（三层 × 四类资料 × 五法）", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // layer is nullable, so its chip is omitted when absent, while domain and gap kind
                // always appear. A present layer shows its displayName followed by the suffix "层".
                profile.theory.layer?.let { FsStatusChip("${it.displayName}层", FsTone.Info) }
                FsStatusChip(profile.theory.domain.displayName, FsTone.Info)
                FsStatusChip(profile.theory.gapKind.displayName, FsTone.Neutral)
            }
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each method becomes its own Jade chip with "法" appended. An empty method list
                // leaves this row empty.
                profile.theory.methods.forEach { m -> FsStatusChip("${m.displayName}法", FsTone.Jade) }
            }
            // The whole evidence row, including its "依据" label, is skipped when there are no
            // references, so the label never appears on its own.
            if (profile.theory.evidenceRefs.isNotEmpty()) {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text("依据", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    profile.theory.evidenceRefs.forEach { c ->
                        FsChip(label = c, tone = FsTone.Neutral, mono = true)
                    }
                }
            }
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // With a resolved rule, ID "R1" yields "对应规则 R1 · <ruleVersion> · <statusLabel>".
                // When mappingRuleOf returned null, it yields just "对应规则 R1".
                Text(
                    "对应规则 ${profile.theory.mappingRuleId}" +
                        (rule?.let { " · ${it.ruleVersion} · ${it.statusLabel}" } ?: ""),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                // Pathway IDs are turned into condition names and joined with " / ". With no refs,
                // the label still shows, with nothing after it.
                Text(
                    "路径引用 ${profile.theory.pathwayRefs.joinToString(" / ") { MockIntel.conditionName(it) }}",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                if (profile.theory.taskTemplateRefs.isNotEmpty()) {
                    // A template ID that templateOf cannot resolve is shown as the raw ID rather
                    // than dropped.
                    Text(
                        "任务模板 ${profile.theory.taskTemplateRefs.joinToString(" / ") { MockIntel.templateOf(it)?.name ?: it }}",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
                // The model version is printed on its own line in lighter ink than the lines
                // above.
                Text(
                    profile.theory.modelVersion,
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }

            // 无购买替代 / 已有替代 / 预算
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.6f))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        "无购买替代与已有替代",
                        color = FsTheme.colors.goldDeep,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    )
                    Bullet("无购买替代：${profile.noPurchaseAlternative}")
                    // existingAlternative is nullable and only gets a bullet when present. The
                    // other three bullets always render, even when their text is empty.
                    profile.existingAlternative?.let { Bullet("已有替代：$it") }
                    Bullet("专业适用性：${profile.professionalApplicability}")
                    Bullet("预算说明：${profile.budgetNote}")
                    Text(
                        "说明：还缺的资料不是销售需求——先看还缺什么，再出适配结论。",
                        color = FsTheme.colors.goldDeep.copy(alpha = 0.8f),
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }

            // 预计负担（每日）
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("预计负担", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                // The weighted Spacer takes up the free width, pushing the burden value to the
                // right edge.
                Spacer(Modifier.weight(1f))
                // A null dailyBurdenMin shows the not-applicable text. A value of 15 gives "每日约 15
                // 分钟", and 0 still takes the minutes branch rather than the fallback.
                Text(
                    profile.dailyBurdenMin?.let { "每日约 $it 分钟" } ?: "不适用 / 未评估",
                    color = FsTheme.colors.inkA(0.8f),
                    style = FsTheme.type.captionXs,
                )
            }

            // 多病种适配差异
            Text("多病种适配差异（同一 商品 在不同路径中的支持关系）", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            // One bordered card per condition fit, in list order. Because each card maps its own
            // verdict through fitToneOf, a condition can show a different tone from the overall
            // chip.
            profile.conditionFits.forEach { cf ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                        .padding(FsTheme.space.md),
                ) {
                    Column(verticalArrangement = Arrangement.Top) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) on the condition name lets long names wrap while the
                            // verdict chip stays at the row's right end.
                            Text(MockIntel.conditionName(cf.conditionId), modifier = Modifier.weight(1f), color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                            FsStatusChip(cf.fit.label, fitToneOf(cf.fit))
                        }
                        Text(cf.note, modifier = Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    }
                }
            }

            // 安全提示
            if (profile.safetyFlags.isNotEmpty()) {
                // The risk-coloured panel is composed only when there is at least one safety flag.
                // Each flag is prefixed with a dot.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(FsTheme.colors.riskSoft)
                        .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                        .padding(FsTheme.space.md),
                ) {
                    Column(verticalArrangement = Arrangement.Top) {
                        Text("安全提示", color = FsTheme.colors.risk, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                        profile.safetyFlags.forEach {
                            Text("· $it", color = FsTheme.colors.risk.copy(alpha = 0.9f), style = FsTheme.type.captionXs)
                        }
                    }
                }
            }

            // This disclaimer always ends the sheet, whatever the profile contains.
            Text(
                "本档案为 商品 与病种路径的支持关系说明，不构成医疗建议，不承诺疗效；" +
                    "用药决定权在用户与医师/药师。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * Draws a goldDeep dot in a fixed 12.dp column and the text in the remaining width, so wrapped
 * lines share one indent. Here it is called only from the alternatives panel.
 */
@Composable
private fun Bullet(s: String) {
    Row(verticalAlignment = Alignment.Top) {
        Text("·", modifier = Modifier.width(12.dp), color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
        Text(s, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
    }
}

/**
 * Used as an expression without an else branch, so the when must cover every FitVerdict case.
 * Adding a new verdict therefore fails compilation until it is mapped here.
 */
private fun fitToneOf(v: FitVerdict): FsTone = when (v) {
    FitVerdict.Eligible -> FsTone.Jade
    FitVerdict.NeedsReview -> FsTone.Gold
    FitVerdict.Blocked -> FsTone.Risk
    FitVerdict.Unknown -> FsTone.Neutral
}
