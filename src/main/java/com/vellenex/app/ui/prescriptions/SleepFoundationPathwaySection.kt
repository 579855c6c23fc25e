/*
 * Builds two section cards about the sleep foundation: a dependency matrix and a fixed four-step
 * single-disease flow. The matrix draws one block per SleepFoundationRegistry.dependencies row: a
 * pill with the pathway id, the row name, and then the level label beside its gate note. The flow
 * hard-codes its steps as FlowStepRow calls, each with a number, title, body, source tag and tone
 * colour. PathPill and FlowStepRow are private helpers for these cards.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.theory.SleepFoundationRegistry

@Composable
fun FsFoundationDependencyMatrix(modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()) {
        FsSectionCard(
            "基础与四条路径的关系",
            { Text("§4", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }
        ) {
            // Dividers are drawn only when idx > 0, so they separate rows and never sit above the
            // first or below the last; an empty dependencies list yields an empty card.
            SleepFoundationRegistry.dependencies.forEachIndexed { idx, row ->
                if (idx > 0) {
                    HorizontalDivider(color = FsTheme.colors.hairline, thickness = 1.dp)
                }
                Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The padding is applied before the width, so the pill gets a 56dp slot
                        // followed by a 12dp gap, 68dp in all, and row names line up whatever the
                        // id length.
                        Box(
                            Modifier
                                .padding(end = 12.dp)
                                .width(56.dp)
                        ) {
                            PathPill(row.pathwayId)
                        }
                        Text(row.name, color = FsTheme.colors.inkA(0.85f), style = FsTheme.type.captionXs)
                    }
                    Spacer(Modifier.height(6.dp))
                    Row(Modifier.fillMaxWidth()) {
                        // This is the theme's small monospace style at 11sp, used only for the
                        // level label.
                        val mono = FsTheme.type.monoSmall.copy(fontSize = 11.sp)
                        // The dependency level of the pathway on the foundation. The 140dp
                        // includes the 16dp end padding, leaving 124dp for the text.
                        Text(
                            text = row.level.label,
                            color = FsTheme.colors.gold,
                            style = mono,
                            modifier = Modifier.width(140.dp).padding(end = 16.dp)
                        )
                        // The gate note takes whatever width is left after the fixed 140dp level
                        // column and wraps there.
                        Text(row.gateNote, color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs)
                    }
                }
            }
        }
    }
}

@Composable
fun FsSingleDiseaseFlow(modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth()) {
        FsSectionCard(
            "单病种：基础 + 病种",
            { Text("§6", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }
        ) {
            // Steps are listed in order with matching num strings. Only the last call sets last =
            // true, so connector lines appear below steps 01 to 03 but not below 04. Steps 02 and
            // 03 set monoStep, which draws their numbers in monospace.
            FlowStepRow(num = "01", title = "基础层（始终启用）基础 1 + 基础 2 + 基础 3", body = "评估顺序硬件对齐数据 → 症状维度 → 生命体征（仅限方向性）。结果一致才输出完整洞察；跨层冲突必须暴露，禁止静默取平均。", tag = "conclusions downstream 的先决条件", tone = FsTheme.colors.okInk)
            Spacer(Modifier.height(16.dp))
            FlowStepRow(num = "02", title = "选择一条路径", body = "注册表中每条路径都标注了要求哪个基础依赖。分割调制请使用 BPM（避免 HRV 上游噪声）；编码感知请使用 HRV（避免呼吸中枢映射）；整合态势请使用呼吸（避免 HRV 噪声）；深部估算请使用 HRV（避免 BPM 噪声）。请勿混用。", tag = "spec §3.3，引自原始定义", tone = FsTheme.colors.gold, monoStep = true)
            Spacer(Modifier.height(16.dp))
            FlowStepRow(num = "03", title = "叠加病种调节", body = "一个病种。该病种的 evidenceBasis 决定激活哪个会聚点。不要激活多个病种（用户锁定，MVP 不支持并存）。", tag = "spec §3.2；闭合回路（Chen 等）", tone = FsTheme.colors.gold, monoStep = true)
            Spacer(Modifier.height(16.dp))
            FlowStepRow(num = "04", title = "对照基础检查结论", body = "如果基础 1 说「各导联一致分相关联」→ 可以自信地发言。如果基础 1 说「冲突」→ 在任何边界判断之前先暴露冲突。", tag = "zhang2022Nat 的操作化", tone = FsTheme.colors.info, last = true)
        }
    }
}

/** 路径编号小标签（如 cond-502 → 502）。 */
@Composable
private fun PathPill(pathwayId: String) {
    // removePrefix strips only a leading "cond-", so "cond-502" shows as "502" and an id without
    // that prefix is shown whole. Clipping before the background keeps the tint inside the rounded
    // chip, and the padding after it places the text inside the tint.
    Text(
        pathwayId.removePrefix("cond-"),
        color = FsTheme.colors.brandDark,
        style = FsTheme.type.captionXs.copy(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.SemiBold),
        modifier = Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(FsTheme.colors.brandTint)
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/** 流程的一步：编号、标题、说明与出处标签；[last] 为最后一步（不画下方连线）。 */
@Composable
private fun FlowStepRow(
    num: String,
    title: String,
    body: String,
    tag: String,
    tone: Color,
    monoStep: Boolean = false,
    last: Boolean = false,
) {
    // Top alignment keeps the step number level with the title line.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Column(Modifier.width(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                num,
                color = tone,
                style = FsTheme.type.captionXs.copy(
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = if (monoStep) FontFamily.Monospace else null,
                ),
            )
            // The connector has a fixed 24dp height and does not stretch to match a tall body. It
            // uses the tone colour at 30% alpha and sits 4dp below the number.
            if (!last) Box(Modifier.padding(top = 4.dp).width(1.dp).height(24.dp).background(tone.copy(alpha = 0.3f)))
        }
        // weight(1f) gives the text column all width left after the 32dp rail. The title, body and
        // tag stack with no spacing between them, and only the tag takes the tone colour.
        Column(Modifier.weight(1f)) {
            Text(title, color = FsTheme.colors.inkA(0.85f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            Text(body, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(lineHeight = 18.sp))
            Text(tag, color = tone, style = FsTheme.type.captionXs)
        }
    }
}
