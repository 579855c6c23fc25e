/*
 * Builds the Compose card for the current plan: goal, management direction, improvement package,
 * focus diseases, entitlements, accepted plan version, review timing and the end-stage flow.
 * CurrentPlanSection combines its parameters with lookups in JourneyStore, MockIntel and
 * MockFixtures, and renders most rows through PlanField. pathwayStatusText maps a pathway id to a
 * condition through conditionIdOfPathway to build the direction text. Ending a stage takes two
 * steps: the ghost button asks the caller to open the confirmation, and confirming there closes
 * the package instance.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.journey.GoalSelection
import com.vellenex.app.data.journey.JourneyCase
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.mock.MockIntel
import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.tcm.TcmDisease

/** 当前方案卡片：目标、管理方向、套餐、权益、复盘与结束本阶段。 */
@Composable
fun CurrentPlanSection(
    instance: PackageInstance?,
    jc: JourneyCase?,
    selection: GoalSelection?,
    entitlements: List<Entitlement>,
    pathwayId: String?,
    currentId: String,
    journey: JourneyState,
    focusDiseases: List<TcmDisease>,
    canEndStage: Boolean,
    onExpiryConfirmOpenChange: (Boolean) -> Unit,
    toast: (String) -> Unit,
    onOpenPackages: () -> Unit,
    onOpenMe: () -> Unit,
    onOpenConditions: () -> Unit,
) {
    // A null instance makes both flags false, so the subtitle and package text fall through to
    // their later branches.
    val isSelfPlan = instance?.planSource == "SelfPlan"
    val isDoctorOrder = instance?.planSource == "DoctorOrder"
    FsSectionCard(
        title = "当前方案",
        subtitle = {
            Text(
                when {
                    isDoctorOrder -> "医师确认方案 · 医嘱"
                    isSelfPlan -> "自管方案 · 平台建议"
                    // This branch applies only when both jc and instance are null; with only an
                    // instance, the next branch shows its packageName followed by "启动执行".
                    jc == null && instance == null -> "方案尚未生成"
                    else -> "${jc?.goal ?: instance?.packageName} · ${jc?.stage ?: "启动执行"}"
                },
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        val linkedStatusText = pathwayStatusText(pathwayId)
        // A blank journey goal counts as missing, so the selection title is used, then "—".
        val goalText = jc?.goal?.takeIf { it.isNotBlank() } ?: selection?.title ?: "—"
        PlanField("目标", goalText)
        PlanField("管理方向", linkedStatusText ?: "以病种工作台为准")
        // Fallback order is a non-blank pathwayName, then the name of the focus disease whose id
        // equals the instance's pathwayId, then packageName; with no instance this yields an empty
        // string.
        val improveText = instance?.pathwayName?.takeIf { it.isNotBlank() }
            ?: focusDiseases.firstOrNull { it.id == instance?.pathwayId }?.name
            ?: instance?.packageName.orEmpty()
        PlanField("改善套餐", when {
            isDoctorOrder -> "医师确认方案 · $improveText · 不可自行改剂量"
            isSelfPlan -> "自管方案 · $improveText · 平台建议"
            // instance is smart-cast to non-null here, because this branch comes after the
            // instance != null check.
            instance != null -> "${instance.packageName} · ${instance.tierName}"
            else -> "按你的情况匹配"
        })
        // 多病种工作台显示
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The 104.dp single-line label matches PlanField, so this row's columns line up with
            // the other rows.
            Text("多病种", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.width(104.dp), maxLines = 1)
            // Only the first three names are shown: with five diseases A to E this reads "A / B /
            // C 等 5 个 · 共享处方去重".
            Text(
                text = if (focusDiseases.isEmpty()) "尚未选择关注慢病"
                else focusDiseases.take(3).joinToString(" / ") { it.name } +
                    (if (focusDiseases.size > 3) " 等 ${focusDiseases.size} 个" else "") + " · 共享处方去重",
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.weight(1f),
            )
            // The trailing link calls onOpenConditions and takes no weight, so it keeps its
            // natural width after the weighted text.
            Text("慢病解析", color = FsTheme.colors.brand, style = FsTheme.type.captionXs, modifier = Modifier.clickable { onOpenConditions() })
        }
        // Each entitlement shows used over total, e.g. "X 2/5；Y 0/1".
        PlanField(
            "权益汇总",
            if (entitlements.isEmpty()) "暂无生效权益" else entitlements.joinToString("；") { "${it.name} ${it.used}/${it.total}" },
        )
        // 接受版本隔离：本版任务与旧版只读历史显式区分
        val accepted = instance?.let { inst ->
            JourneyStore.acceptanceForInstance(inst.id)
                ?: inst.acceptanceId?.let { JourneyStore.acceptanceOf(it) }
        }
        if (accepted != null) {
            val actions = journey.tasks.count { it.packageInstanceId == instance?.id && it.planVersion == accepted.version && !it.readonly }
            val readonlyActions = journey.tasks.count { it.packageInstanceId == instance?.id && it.readonly }
            PlanField("已接受的方案版本", "${accepted.version} · ${accepted.acceptedBy} · 本版任务 $actions · 旧版只读 $readonlyActions")
        }
        // 节律 + 到期复盘
        PlanField("下一复盘", instance?.reviewCadence ?: "按复盘节奏")
        // Due reviews are looked up by currentId, not by the package instance.
        val myReviews = JourneyStore.reviewDueFor(currentId)
        if (myReviews.isNotEmpty()) {
            PlanField("复盘到期", myReviews.joinToString("；") { "${it.dueLabel}（${it.reason}）" })
        }
        Spacer(Modifier.size(FsTheme.space.sm))
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            FsButtonPrimary("查看套餐与价格", onOpenPackages, modifier = Modifier.weight(1f))
            FsButtonGhost("订单与权益", onOpenMe, modifier = Modifier.weight(1f))
        }

        // 结束本阶段：确认框写明规则
        if (instance != null && instance.status == "active") {
            Spacer(Modifier.size(FsTheme.space.sm))
            // This only reports the open request upward; the sheet below renders only while the
            // caller passes canEndStage as true.
            FsButtonGhost("结束本阶段", { onExpiryConfirmOpenChange(true) }, modifier = Modifier.fillMaxWidth())
            Text(
                "结束后停止新任务，历史与权益只读保留；剩余权益转运营处置，不自动续费。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
            if (canEndStage) {
                // visible is fixed to true because showing the sheet is decided by the enclosing
                // canEndStage check.
                FsBottomSheet(visible = true, onDismiss = { onExpiryConfirmOpenChange(false) }, title = "确认结束本阶段？") {
                    Text(
                        "结束后：新任务停止发送、未完成任务转为历史只读；历史记录与已购权益保留，剩余权益转运营处置，不自动续费。",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm,
                    )
                    Spacer(Modifier.height(FsTheme.space.sm))
                    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                        FsButtonGhost("继续执行", { onExpiryConfirmOpenChange(false) }, modifier = Modifier.weight(1f))
                        FsButtonPrimary("确认结束", {
                            // The instance is closed before the sheet is dismissed and the toast
                            // is shown.
                            JourneyStore.closePackageInstance(instance.id)
                            onExpiryConfirmOpenChange(false)
                            toast("本阶段已结束：历史与权益只读保留，剩余权益转运营处置")
                        }, modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

// pathwayId 反查 cond-50x
private fun conditionIdOfPathway(pathwayId: String?): String? = when (pathwayId) {
    "sleep" -> "cond-501"
    "glucose" -> "cond-502"
    "uric_acid" -> "cond-503"
    "hypertension" -> "cond-504"
    else -> null
}

// 关联慢病状态来自慢病工作台
private fun pathwayStatusText(pathwayId: String?): String? {
    if (pathwayId.isNullOrBlank()) return null
    // An unmapped pathway or a condition id missing from MockIntel returns null, so the direction
    // row shows "以病种工作台为准" instead.
    val linkedMed = MockIntel.conditions.firstOrNull { it.id == conditionIdOfPathway(pathwayId) } ?: return null
    // "sleep" is fixed as "已发布" without reading the fixtures; other pathways take their state from
    // chronicPathwayStates, and a missing entry falls back to the placeholder text.
    val linkedStatus = if (pathwayId == "sleep") "已发布"
    else MockFixtures.chronicPathwayStates.firstOrNull { s -> s.pathwayId == pathwayId }?.state
    // For "glucose" this reads the name of condition cond-502, its state, and its version, joined
    // by " · ".
    return "${linkedMed.name} · ${linkedStatus ?: "状态以病种工作台为准"} · ${linkedMed.version}"
}

/**
 * Each row uses a fixed 104.dp single-line label, and the value takes the remaining width and may
 * wrap.
 */
@Composable
private fun PlanField(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.width(104.dp), maxLines = 1)
        Text(value, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
    }
}
