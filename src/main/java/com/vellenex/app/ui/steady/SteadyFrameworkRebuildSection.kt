/*
 * Renders a section card for a staged steady-state framework. It summarises the stage whose status
 * is "current", shows the gate label from the SteadyModel result, then lists one row per stage
 * with a status dot, a numbered title and a status chip. The stage status string drives the dot
 * colour, chip text and chip tone, and any value other than "done" or "current" falls back to the
 * not-started look.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyFramework
import com.vellenex.app.domain.theory.SteadyModel

/** 6 阶段稳态框架：阶段条 + 每阶段进度 */
@Composable
fun SteadyFrameworkRebuildSection(view: SteadyFramework.View, steady: SteadyModel.Result) {
    // Only the first stage marked "current" counts; when none matches, the summary and condition
    // lines below switch to their fallback text.
    val current = view.stages.firstOrNull { it.status == "current" }
    FsSectionCard(title = "6 个阶段") {
        val summary = if (current == null) "当前：未识别到阶段。完成目标确认或设备绑定后自动推进，系统不会跳过条件标记完成。"
        else "当前：${current.index + 1}. ${current.userTitle} · ${current.userQuestion}"
        Text(summary, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.65f))
        // The gate label is always shown, while owner and entry trigger appear only when a current
        // stage exists.
        Text(if (current == null) "启动条件：" + steady.gate.label
            else "负责人：" + current.owner + " · 进入条件：" + current.businessTrigger + " · 启动条件：" + steady.gate.label,
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        view.stages.forEach { stage ->
            Row(modifier = Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.width(6.dp).height(6.dp).clip(RoundedCornerShape(100.dp)).background(stageColor(stage.status)))
                Spacer(Modifier.width(8.dp))
                // Stage index is zero-based, so index 0 displays as "1.".
                Text("${stage.index + 1}. ${stage.userTitle}", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.8f), modifier = Modifier.weight(1f))
                FsStatusChip(when (stage.status) { "done" -> "已完成"; "current" -> "进行中"; else -> "未开始" },
                    tone = when (stage.status) { "done" -> FsTone.Jade; "current" -> FsTone.Gold; else -> FsTone.Neutral })
            }
            Text(stage.userQuestion, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            if (stage.status != "todo") {
                Text(stage.summary, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                // take(4) caps the list at four rows; a shorter list shows all of its entries and
                // an empty one shows none.
                stage.userSubIndicators.take(4).forEach { sub -> SubRow(sub) }
            }
        }
    }
}

/**
 * Marked composable because it reads theme colours: brand for done, gold for current, and faint
 * ink otherwise.
 */
@Composable
private fun stageColor(status: String) = when (status) {
    "done" -> FsTheme.colors.brand; "current" -> FsTheme.colors.gold; else -> FsTheme.colors.inkA(0.2f)
}
