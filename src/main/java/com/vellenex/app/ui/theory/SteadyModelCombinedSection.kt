/*
 * Renders a SteadyModel.Combined as a subtitle followed by caption lines, reading only the passed
 * value and FsTheme styles. Confidence, shared-driver, start-order and hard-endpoint lines appear
 * only when their lists are non-empty, each conflict gets its own gold line, and the daily burden
 * line always shows.
 */
package com.vellenex.app.ui.theory

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.domain.theory.SteadyModel
import kotlin.math.roundToInt

@Composable
fun SteadyModelCombinedSection(combined: SteadyModel.Combined) {
    // Two or more perDisease entries choose the multi-disease label, while one or zero entries
    // choose the single-disease label.
    SubTitle("慢病稳态 · " + if (combined.perDisease.size > 1) "多病协同" else "单病")

    // Confidence is matched by id and defaults to 0.0 when absent, so an id missing from
    // perDiseaseConfidence always hides its score; score 72 at confidence 0.49 shows "—", and at
    // 0.5 shows "72 分".
    val summary = combined.perDisease.joinToString("、") { (id, score) ->
        val confidence = combined.perDiseaseConfidence.firstOrNull { it.first == id }?.second ?: 0.0
        val name = SteadyModel.diseases[id]?.name ?: id
        // Paths with confidence below 0.5 show no score.
        name + " " + (if (confidence < 0.5) "—" else "$score 分")
    } + " · 取最差维度 " +
        (if (combined.state == SteadyModel.State.Insufficient) "—" else "${combined.score} 分") +
        " · " + combined.state.label + " · " + combined.gate.label
    // The combined score is dashed only for the Insufficient state, whatever the per-path
    // confidences are.
    Text(
        summary,
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs
    )

    if (combined.perDiseaseConfidence.isNotEmpty()) {
        Text(
            "各路径置信：" + combined.perDiseaseConfidence.joinToString("、") {
                val name = SteadyModel.diseases[it.first]?.name ?: it.first
                // Confidence is a fraction rounded to a whole percent, so 0.834 becomes 83%.
                name + " " + (it.second * 100).roundToInt() + "%"
            },
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }

    if (combined.sharedDrivers.isNotEmpty()) {
        Text(
            "共同驱动：" + combined.sharedDrivers.joinToString("、"),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }

    if (combined.sequence.isNotEmpty()) {
        Text(
            "启动顺序：" + combined.sequence.joinToString(" → "),
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs
        )
    }

    combined.conflicts.forEach { conflict ->
        Text(
            "冲突协调：$conflict",
            color = FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs
        )
    }

    if (combined.hardEndpoints.isNotEmpty()) {
        Text(
            "只能外部检验确认的硬终点：" + combined.hardEndpoints.joinToString("、") + "（App 不判定，需检验/门诊）",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs
        )
    }

    Text(
        "合并负担约 ${combined.burdenMinutes} 分钟/日；超过 25/35 分钟上限时先减量，不按医学最优堆叠。",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs
    )
}
