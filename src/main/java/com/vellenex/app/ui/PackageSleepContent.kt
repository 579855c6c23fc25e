/*
 * Lays out the sleep package screen as a fixed order of sections: tier picker, info notice,
 * options panel, component list, fit check, professional profile, theory notes and a closing
 * notice. It holds no state of its own; every selection, toggle and SKU choice is read from
 * parameters and sent back through the callbacks, so the caller owns all state.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.PackageProfile
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.SkuOption

@Composable
internal fun SleepPackageSections(
    pathway: String,
    tiers: List<PackageTier>,
    tier: PackageTier,
    onTierSelect: (String) -> Unit,
    optionCount: Int,
    showAll: Boolean,
    checkedIds: List<String>,
    onToggleChecked: (String) -> Unit,
    evidenceId: String?,
    onToggleEvidence: (String) -> Unit,
    selSkuOf: (PackageComponent) -> SkuOption?,
    onSelectSku: (componentId: String, skuId: String) -> Unit,
    level: Int,
    timePref: String,
    onTimePref: (String) -> Unit,
    budgetKey: String,
    onBudgetKey: (String) -> Unit,
    budgetEnabled: Boolean,
    budgetLevel: Int,
    profile: PackageProfile?,
    profileEnabled: Boolean,
    onToggleSleepProfile: () -> Unit,
    onOpenClinical: () -> Unit,
    onNavigateRail: (String) -> Unit,
) {
    PackageTierSelector(tiers, tier, onTierSelect)
    // Tells the user that optional items and timing can be edited, but professional content and
    // prescriptions cannot be bypassed by editing the package.
    FsNoticeBar(
        text = "方案根据你的目标与证据生成；你可取消可选项、调整时间。专业内容与处方不能通过编辑套餐绕过。",
        tone = FsTone.Info,
    )
    PackageOptionsPanel(
        pendingCount = optionCount,
        timePref = timePref,
        onTimePref = onTimePref,
        budgetKey = budgetKey,
        onBudgetKey = onBudgetKey,
        overBudget = budgetEnabled,
        totalFen = budgetLevel,
    )
    // Receives the caller's own callbacks, so checks, evidence toggles and SKU picks change caller
    // state, not anything here.
    PackageComponentList(
        tier = tier,
        stageLocked = showAll,
        checkedIds = checkedIds,
        onToggleChecked = onToggleChecked,
        selectedId = evidenceId,
        onToggleEvidence = onToggleEvidence,
        selSkuOf = selSkuOf,
        onSelectSku = onSelectSku,
        optionalCount = level,
        onOpenClinical = onOpenClinical,
        onNavigateRail = onNavigateRail,
    )
    FsGroupLabel("适配", "六步核对")
    FitSection(pathway)
    PackageProfessionalProfile(profile, profileEnabled, onToggleSleepProfile)
    // Keyed only by the selected tier's id, so switching tiers changes this section with no other
    // input.
    PackageTheorySection(tierId = tier.id)
    // States that drug fees are charged after prescription review and are not prepaid with the
    // package.
    FsNoticeBar(
        text = "药品费用为处方/审方后专属服务项，不随套餐预付。未诊疗前不承诺固定药方与统一疗效；医疗内容以接诊机构专业判断为准。",
        tone = FsTone.Gold,
    )
}
