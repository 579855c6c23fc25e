/*
 * Renders the detail screen for one disease, looked up by id in TcmCatalog. A null or unknown id
 * shows a not-found card whose button navigates to "app/conditions". Otherwise the red-flag and
 * focus id sets are collected from their stores as Compose state, and the publish status,
 * sleep-foundation gate, foundation dependency and escalation label and tone are derived. A
 * disease in the red-flag set gets only the notice bar and the D-state section. Every other
 * disease gets its sections in a fixed order down to two footer captions.
 */
package com.vellenex.app.ui.conditions

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.DiseasePlanRegistry
import com.vellenex.app.data.tcm.RedFlagStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.foundationEscalation

/**
 * 病种详情页：未收录的病种显示“未找到”卡片；红灯病种只显示 D-state 段，其余按发布状态展开各区块。
 */
@Composable
fun A69ConditionDetailScreen(
    diseaseId: String?,
    onBack: () -> Unit,
    onOpenFormulas: () -> Unit,
    onOpenHerbs: () -> Unit,
    onOpenClinics: () -> Unit,
    onOpenClinic: (String) -> Unit,
    onNavigate: (String) -> Unit = {},
) {
    // A null diseaseId and an id missing from diseasesById both give null and lead to the
    // not-found branch.
    val disease = diseaseId?.let { TcmCatalog.diseasesById[it] }
    if (disease == null) {
        FsScaffold("病种详情", onBack) {
            FsSectionCard(title = "未找到病种") {
                Text(
                    "该病种不存在或尚未纳入目录。请回到慢病解析选择已收录病种。",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost(label = "返回慢病解析", onClick = { onNavigate("app/conditions") }, modifier = Modifier.fillMaxWidth())
            }
        }
        // This early return keeps the code below, which reads disease's fields, from running
        // without a disease.
        return
    }

    // collectAsState recomposes the screen whenever either store's set changes, so isDState and
    // isFocused follow later updates.
    val dRedFlagIds by RedFlagStore.ids.collectAsState()
    val dFocusIds by DiseaseFocusStore.ids.collectAsState()
    val isDState = disease.id in dRedFlagIds
    val isFocused = disease.id in dFocusIds
    // Only the exact string "published" counts as published; every other status value shows the
    // unpublished variants.
    val isPublished = disease.status == "published"
    val gateStatus = SleepFoundationRegistry.status
    val gate = SleepFoundationRegistry.gateFor(gateStatus)
    // The foundation found through the legacy pathway wins. The default by id and category is used
    // only when legacyPathwayId is null or this lookup yields null. pathwayDep is also passed on
    // separately to the foundation section.
    val pathwayDep = disease.legacyPathwayId?.let { SleepFoundationRegistry.foundationByPathway(it) }
    val fDep = pathwayDep
        ?: SleepFoundationRegistry.defaultFoundationDependency(disease.id, disease.category)
    val (escLabel, escTone) = foundationEscalation(gateStatus)

    FsScaffold(
        topBar = { A69DetailHeaderSection(disease, onNavigate) },
    ) {
        FsNoticeBar("本页为健康管理与随访协同信息，不替代诊疗；诊断、处方与复查由持证医师决定。", tone = FsTone.Gold)

        if (!isDState) {
            A69DetailFocusSection(disease, isPublished, isFocused, onNavigate)
            A69DetailRedFlagSection(disease, onNavigate)
        }

        if (isDState) A69DetailDStateSection(onNavigate) else {
            if (isPublished) A69DetailChainSection(disease, onNavigate)
            A69DetailOverviewSections(disease)
            A69DetailFoundationSection(fDep, pathwayDep, gateStatus, gate, escLabel, escTone, onNavigate)
            A69DetailPlanSection(disease, isPublished, DiseasePlanRegistry.of(disease.id))
            // Unpublished diseases get an empty list, so anchorOnly is false. For example, two
            // seed cards give true, while one seed card and one non-seed card give false.
            val pkgs = if (isPublished) packageCardsOf(disease.id) else emptyList()
            // 仅当存在卡片且全部为种子卡时视为只有锚点
            val anchorOnly = pkgs.isNotEmpty() && pkgs.all { it.seed }
            A69DetailPackageSection(disease, isPublished, pkgs, anchorOnly, onNavigate)
            A69DetailResourceSections(disease, isPublished, onOpenFormulas, onOpenHerbs, onOpenClinics, onOpenClinic)
            A69DetailSourceSections(disease)
            Text(
                "本页是病种唯一详情页；调理方、药材与诊所只做上下文引用，完整目录见调理方库 / 药材档案 / 诊所目录。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
            Text(
                "不替代诊疗 · 需要尽快就医请立即联系医生 · 参考数据",
                color = FsTheme.colors.inkA(0.35f), style = FsTheme.type.captionXs,
            )
        }
    }
}
