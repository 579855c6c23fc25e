/*
 * Stateless Compose sections for the today-tasks screen. Each one takes values the caller has
 * already worked out and draws them inside an FsSectionCard as captions, chips or rows. None of
 * them reads or changes shared state, and there is no required call order; the caller decides
 * which sections appear. Only TodayTasksFocusDiseaseSection calls back out, passing the disease id
 * to onOpenCondition.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.ReviewDueItem
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.plan.BurdenDegrade

@Composable
internal fun TodayTasksFocusDiseaseSection(
    disease: TcmDisease,
    onOpenCondition: (String) -> Unit,
) {
    FsSectionCard(
        title = "当前关注病种",
        trailing = {
            FsChip(
                text = "${disease.tier} 级",
                tone = when (disease.tier) {
                    "A" -> FsTone.Jade
                    "B" -> FsTone.Info
                    else -> FsTone.Gold
                },
                filled = true,
            )
        },
    ) {
        Text(
            disease.name,
            color = FsTheme.colors.ink,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        )
        // For tier "C" only, the disease summary is replaced by a fixed follow-up note saying that
        // today only symptoms and check-up points are recorded. All other tiers show
        // disease.summary as given.
        Text(
            text = if (disease.tier == "C") {
                "随访协同：今日只记录症状与复查节点，不生成改善类任务。"
            } else {
                disease.summary
            },
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        FsButtonGhost(
            text = "查看病种详情",
            onClick = { onOpenCondition(disease.id) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
internal fun TodayTasksCaseGateSection(caseGate: String) {
    // Only the exact value "paused" selects the paused title and message. Any other string,
    // including empty or "Paused", falls to the blocked wording.
    FsSectionCard(title = if (caseGate == "paused") "阶段已暂停" else "阶段受阻") {
        Text(
            text = if (caseGate == "paused") {
                "当前处于暂停期：先不加新的高负担任务；监测与低风险支持可以继续。"
            } else {
                "当前阶段需要专业评估后再恢复；今天先不加新的高负担任务。"
            },
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
    }
}

@Composable
internal fun TodayTasksAxisStaleSection() {
    // The content lambda is empty, so this card shows its title and nothing else.
    FsSectionCard(title = "关联假设需要重新验证") {}
}

@Composable
internal fun TodayTasksReviewDueSection(reviewDues: List<ReviewDueItem>) {
    FsSectionCard(title = "到了复盘日") {
        // Each item becomes one caption line, in list order, joined as name · due label · reason.
        // An empty list leaves the card with only its title.
        reviewDues.forEach { item ->
            Text(
                text = "${item.pathwayName} · ${item.dueLabel} · ${item.reason}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

@Composable
internal fun TodayTasksBurdenSection(
    plannedMinutes: Int,
    limitMinutes: Int,
    degrade: BurdenDegrade.Result,
) {
    FsSectionCard(title = "整体状态 · 先减量") {
        // Both numbers are inserted exactly as given. This section does not compare them, so the
        // caller decides when the over-limit wording applies. For example, 50 and 40 print as 50
        // and 40.
        Text(
            text = "今日计划约 $plannedMinutes 分钟，超过每日负担上限 $limitMinutes 分钟；按「减条目 → 降频次 → 改时机」顺序调整，不按医学最优堆叠。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // Each degrade step is listed in the order the Result holds it, labelled by its kind.
        degrade.steps.forEach { step ->
            Text(
                text = "· ${step.kind.label}：${step.detail}",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
        // The after-adjustment total appears only when at least one step exists. With no steps,
        // the notes and the closing disclaimer still show, but afterMinutes does not.
        if (degrade.steps.isNotEmpty()) {
            Text(
                text = "调整后约 ${degrade.afterMinutes} 分钟/日",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        // Notes use the lighter 0.45 alpha, which sets them apart from the step lines above.
        degrade.notes.forEach { note ->
            Text(
                text = note,
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        Text(
            text = "以上为建议：确认后才生成新版本；处方与用药不由平台删改。",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

@Composable
internal fun TodayTasksVersionSection(executable: Int, legacyReadOnly: Int) {
    FsSectionCard(title = "方案版本") {
        Text(
            text = "本版可执行 $executable 项 · 旧版只读 $legacyReadOnly 项；无 acceptance 的任务标「未绑定方案版本」。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
    }
}

@Composable
internal fun TodayTasksCoverageSection(theorySnapshot: com.vellenex.app.domain.theory.TheoryEngine.TheorySnapshot) {
    FsSectionCard(
        title = "五法协同 · 覆盖情况",
        trailing = {
            Text(
                text = theorySnapshot.pathwayName,
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        Text(
            text = "五法 = 安神（睡眠情绪）/ 解郁（压力）/ 开窍（呼吸）/ 定志（作息执行）/ 养正（饮食活动）。" +
                "已建立 = 有可执行任务；稀疏 = 任务较少；未建立 = 暂无依据，不硬凑。",
            modifier = Modifier.padding(bottom = 4.dp),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // Each method snapshot becomes one row. Its name is given a fixed 48dp width so the chips
        // line up across rows.
        theorySnapshot.methods.forEach { snapshot ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = snapshot.name,
                    modifier = Modifier.width(48.dp),
                    color = FsTheme.colors.inkA(0.8f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
                FsChip(
                    text = snapshot.coverage.label,
                    tone = when (snapshot.coverage) {
                        com.vellenex.app.domain.theory.TheoryRegistry.MethodCoverage.Established -> FsTone.Jade
                        com.vellenex.app.domain.theory.TheoryRegistry.MethodCoverage.Sparse -> FsTone.Gold
                        com.vellenex.app.domain.theory.TheoryRegistry.MethodCoverage.NotEstablished -> FsTone.Neutral
                    },
                    filled = true,
                )
                // The extra "主法" chip and its 4dp gap appear only for methods flagged main.
                if (snapshot.main) {
                    Spacer(Modifier.width(4.dp))
                    FsChip(text = "主法", tone = FsTone.Info, filled = true)
                }
                // The weighted spacer takes the leftover width and pushes the task count to the
                // row's end.
                Spacer(Modifier.weight(1f))
                // When taskCount is 0 the row shows a no-tasks label. Otherwise it shows done over
                // total, so 2 done of 5 gives 2/5.
                Text(
                    text = if (snapshot.taskCount > 0) "任务 ${snapshot.doneCount}/${snapshot.taskCount}" else "暂无任务",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // These totals come straight from the snapshot's own fields and are not recounted from the
        // rows above.
        Text(
            text = "已建立 ${theorySnapshot.establishedMethods} · 稀疏 ${theorySnapshot.sparseMethods} · 未建立 ${theorySnapshot.notEstablishedMethods}" +
                "；未建立不等于缺失，按真实需求稀疏建立。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
