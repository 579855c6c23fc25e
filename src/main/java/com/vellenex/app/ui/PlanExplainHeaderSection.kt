/*
 * Plan explanation pieces. PlanExplainHeader shows the plan name, goal, stage label and a progress
 * bar. Missing or blank values fall back to the next source or a placeholder.
 * planExplainEmptyState returns an FsEmpty value for the no-plan case instead of drawing it.
 * TodayBasisSection summarises today's tasks by method, with a foldable list of each method's
 * tasks, their distinct bases and methods with no tasks.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.journey.GoalSelection
import com.vellenex.app.data.journey.JourneyCase
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.theory.TheoryEngine

/** 方案页头：当前方案名、目标与闭环阶段进度（第 stageIndex + 1 / stageCount 阶段）。 */
@Composable
fun PlanExplainHeader(
    instance: PackageInstance?,
    jc: JourneyCase?,
    selection: GoalSelection?,
    stageIndex: Int,
    stageCount: Int,
    stageProgress: Float,
) {
    FsHeroCard {
        Text("我的方案", style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f))
        // The name tries packageName, then pathwayName, then a not-started placeholder. A blank
        // string counts as missing at each step.
        Text(
            instance?.packageName?.takeIf { it.isNotBlank() } ?: instance?.pathwayName?.takeIf { it.isNotBlank() } ?: "尚未启动方案",
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
            color = FsTheme.colors.onBrandText,
        )
        // The case goal wins over the selected goal's title. Both blank or null shows the
        // not-selected text.
        val goal = jc?.goal?.takeIf { it.isNotBlank() } ?: selection?.title?.takeIf { it.isNotBlank() }
        Text(
            "目标：${goal ?: "未选择"}",
            style = FsTheme.type.caption,
            color = FsTheme.colors.onBrandText.copy(alpha = 0.78f),
        )
        // A negative stageIndex shows stage not recognised. Otherwise it is 1-based. Example:
        // stageIndex 1 with stageCount 5 reads 2/5. A blank stage name falls back to the
        // start-execution label.
        Text(
            if (stageIndex < 0) "阶段未识别" else "阶段 ${stageIndex + 1}/$stageCount · ${jc?.stage?.takeIf { it.isNotBlank() } ?: "启动执行"}",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
        )
        // The outer box is the faint full-width track, and the inner box fills part of it.
        Box(
            Modifier.fillMaxWidth().padding(top = 4.dp).height(6.dp).clip(RoundedCornerShape(100.dp))
                .background(FsTheme.colors.onBrandText.copy(alpha = 0.16f)),
        ) {
            // Progress is clamped to 0..1 before sizing. Example: 1.3 fills the track, -0.2 draws
            // an empty bar.
            Box(
                Modifier.fillMaxWidth(stageProgress.coerceIn(0f, 1f)).height(6.dp).clip(RoundedCornerShape(100.dp))
                    .background(FsTheme.colors.onBrandText),
            )
        }
    }
}

/** 无方案、无病例时的空态：先选目标或建档。 */
fun planExplainEmptyState(onOpenGoal: () -> Unit, onOpenOnboarding: () -> Unit): FsEmpty = FsEmpty(
    title = "还没有方案",
    hint = "先选择目标，或完成渐进建档；方案会在目标与资料确认后生成。",
    action = {
        FsButtonGhost("选择目标", onOpenGoal)
        FsButtonGhost("去建档", onOpenOnboarding, Modifier.padding(top = 4.dp))
    },
)

/** 「为什么是今天」：今日任务按五法的来由，以及没有任务的法。 */
@Composable
fun TodayBasisSection(
    tasksForSelected: List<Task>,
    methodGroups: List<Pair<WuMethod, List<Task>>>,
    emptyMethods: List<TheoryEngine.MethodSnapshot>,
    showBasis: Boolean,
    onToggleBasis: () -> Unit,
    onOpenTasks: () -> Unit,
) {
    FsSectionCard(title = "为什么是今天") {
        // The first count is all tasks for the selected day. The second is the number of method
        // groups, so methods with no tasks are not counted.
        Text(
            "今日 ${tasksForSelected.size} 项任务，来自 ${methodGroups.size} 种方法。",
            style = FsTheme.type.caption,
            color = FsTheme.colors.inkA(0.7f),
        )
        // The label follows showBasis. The caller owns that flag and must flip it in
        // onToggleBasis.
        FsButtonGhost(if (showBasis) "收起依据" else "展开依据", onToggleBasis, Modifier.fillMaxWidth())
        if (showBasis) {
            methodGroups.forEach { (method, tasks) ->
                Text(
                    "${method.displayName}：${tasks.joinToString("、") { it.title }}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.8f),
                )
                // Blank bases are dropped and repeats collapse within one method. Example: two
                // tasks sharing one basis give a single bullet.
                tasks.mapNotNull { it.basis.takeIf { b -> b.isNotBlank() } }.distinct().forEach {
                    Text("· $it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f))
                }
            }
            // Methods with no tasks are listed only while the basis is expanded.
            if (emptyMethods.isNotEmpty()) {
                Text(
                    "暂无任务：${emptyMethods.joinToString("、") { it.name }}（待补，不推断为已覆盖）",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        }
        FsButtonGhost("去今日任务", onOpenTasks, Modifier.fillMaxWidth())
    }
}
