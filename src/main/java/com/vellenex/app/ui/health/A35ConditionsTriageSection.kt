/*
 * Shows a six-step triage bottom sheet whose step position and picks are held by the caller, which
 * advances stepIndex and records each label passed to onPick. Once every step is answered, the
 * result page reads the picks: the last is taken as the screening answer and the first as the main
 * complaint. categoryOf maps that complaint to a TcmCatalog category, from which up to three
 * conditions are offered.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog

// A35 Conditions —— 分诊（不构成诊断）FsBottomSheet。

/** 六步分诊（不构成诊断，引导 → 候选病种 / 就医提醒筛查）。 */
private val TRIAGE_STEPS = listOf(
    TriageStep("主要困扰", listOf("睡眠", "疼痛", "消化", "情绪", "呼吸", "代谢")),
    TriageStep("持续时间", listOf("少于 2 周", "2–4 周", "1–3 个月", "超过 3 个月")),
    TriageStep("伴随症状", listOf("体重明显变化", "发热", "出血或黑便", "无明显伴随")),
    TriageStep("已有检查", listOf("有近期报告", "无近期报告", "不确定")),
    TriageStep("是否确诊", listOf("已确诊", "关注中", "不确定")),
    TriageStep("就医提醒筛查", listOf("胸痛或卒中征象", "咯血或呼吸困难", "自杀或自伤念头", "无上述信号")),
)

/** 六步分诊 FsBottomSheet：每步 chip 选择，末页输出候选 + 提醒（不展示诊断）。 */
@Composable
fun A35ConditionsTriageSheetSection(
    visible: Boolean,
    onClose: () -> Unit,
    stepIndex: Int,
    triagePicks: List<String>,
    onPick: (String) -> Unit,
    onRestart: () -> Unit,
    onOpenCondition: (String) -> Unit,
) {
    FsBottomSheet(visible = visible, onClose = onClose, title = "六步分诊（不构成诊断）") {
        // Any index of six or more, such as 6 after the sixth pick, switches the sheet to the
        // result page.
        if (stepIndex < TRIAGE_STEPS.size) {
            val s = TRIAGE_STEPS[stepIndex]
            // stepIndex is zero-based, so index 0 renders "第 1 / 6 步".
            Text("第 ${stepIndex + 1} / ${TRIAGE_STEPS.size} 步 · ${s.question}",
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink)
            for (opt in s.options) {
                FsChip(opt, FsTone.Neutral, { onPick(opt) }, modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp))
            }
            Text("分诊只输出候选病种与「需要专业评估」提示，不输出诊断。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        } else {
            TriageResult(triagePicks, onOpenCondition, onRestart)
        }
    }
}

/** 末页：命中就医提醒时先就医，否则按主要困扰列出候选病种。 */
@Composable
private fun TriageResult(
    triagePicks: List<String>,
    onOpenCondition: (String) -> Unit,
    onRestart: () -> Unit,
) {
    // The screening answer is assumed to be the final pick; an empty list yields an empty string
    // and falls through to the candidate list.
    val screeningHit = triagePicks.lastOrNull().orEmpty()
    // A blank value or the no-signal option shows candidates, and any other last pick shows the
    // urgent-care card instead.
    if (screeningHit.isNotBlank() && !screeningHit.contains("无上述信号")) {
        FsSectionCard(title = "就医提醒筛查命中 · 先就医") {
            Text("出现「$screeningHit」等信号时，首条结果应为立即就医/急诊，不展示病种方案。",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.risk)
            Text("请立即联系 120 或就近急诊，并携带近期检查与用药清单。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
    } else {
        val t0 = triagePicks.firstOrNull() ?: ""
        // For example, a first pick of "消化" maps to "消化肝胆"; unknown complaints or a missing first
        // pick map to an empty category.
        val cat = categoryOf(t0)
        val cand = TcmCatalog.diseases.filter { it.category == cat }
            .sortedByDescending { it.status == "published" }.take(3)
        FsSectionCard(title = "候选病种 · 需要专业评估") {
            Text("以下仅为可能相关的病种，不等于诊断；请由医师结合检查与病史判断。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            for (c in cand) {
                FsChip("${c.name} · ${c.tier} 级", FsTone.Jade, { onOpenCondition(c.id) },
                    selected = false, modifier = Modifier.fillMaxWidth())
            }
            // Shown when no catalog entry has the mapped category.
            if (cand.isEmpty()) Text("暂无可匹配病种，建议预约专业评估。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
    }
    // Sits outside both branches, so restart is offered on either result.
    FsButtonGhost(text = "重新分诊", onClick = onRestart, modifier = Modifier.fillMaxWidth())
}

// 主要困扰 → TcmCatalog.diseases 的 category
private fun categoryOf(complaint: String): String = when (complaint) {
    "睡眠", "情绪" -> "神经精神睡眠"
    "疼痛" -> "骨关节运动"
    "消化" -> "消化肝胆"
    "代谢" -> "代谢内分泌"
    "呼吸" -> "呼吸耳鼻喉"
    else -> ""
}
