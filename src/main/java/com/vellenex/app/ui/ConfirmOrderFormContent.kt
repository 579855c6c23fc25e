/*
 * Lays out the order-confirmation form as a fixed top-to-bottom run of sections, handing each one
 * the slice of state and callbacks it needs. It keeps no state of its own apart from two lookups
 * remembered per packageId. Every user action leaves through the callbacks it receives, and
 * onNavigateModule is passed to several sections. The tier area shows a chronic package or a seed
 * tier, never both.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.address.Address
import com.vellenex.app.data.journey.CheckoutLine
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * 表单体：哪些模块能跳转，由 [onNavigateModule] 统一承接。
 */
@Composable
fun FormContent(
    packageId: String?,
    draftName: String,
    tagline: String,
    pathwayName: String,
    tierName: String,
    reviewCadence: String,
    lines: List<CheckoutLine>,
    groups: Map<String, List<CheckoutLine>>,
    payGroups: Map<String, List<CheckoutLine>>,
    settlementIndex: Int,
    gated: Boolean,
    buyForId: String,
    familyProfiles: List<SubjectProfile>,
    blockedFamilyNames: List<String>,
    address: Address?,
    addressCount: Int,
    onOpenAddressPicker: () -> Unit,
    currentName: String,
    onBuyForChange: (String) -> Unit,
    activePlanName: String?,
    foundationPathwayId: String,
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
    foundationMessage: String,
    foundationOpen: Boolean,
    needsOnboarding: Boolean = false,
    onOpenCoordination: () -> Unit,
    onOpenConditions: () -> Unit,
    onNavigateModule: (String) -> Unit,
    submitEnabled: Boolean,
    onSkuSelect: (String, String) -> Unit,
    onSubmit: () -> Unit,
    onOpenOnboarding: () -> Unit,
    selectedPlanId: String? = null,
    onSettlementTap: (() -> Unit)? = {},
) {
    // The subtitle is built from the caller's tagline with a fixed sentence appended after it.
    Hero(
        "订单核对", draftName,
        "$tagline。确认后按收款主体分别生成服务项与权益，采用版本记录。",
    )

    // ── 本次给谁买 ───────────────────────────────────────
    BuyForSection(buyForId, currentName, familyProfiles, blockedFamilyNames, onBuyForChange, onNavigateModule)

    // ── 收货地址 ─────────────────────────────────────────
    ShippingSection(address, addressCount, buyForId, onOpenAddressPicker, onNavigateModule)

    // ── 准入快照 ─────────────────────────────────────────
    GateSection(gated, pathwayName, tierName, reviewCadence, onOpenOnboarding, needsOnboarding,
        foundationPathwayId, foundationMessage, foundationStatus, foundationOpen,
        onOpenCoordination, onOpenConditions)

    // 同一路径已有生效套餐时，提示重复购买不会生成新订单
    activePlanName?.let {
        // Rendered only when activePlanName is non-null, with the plan name quoted inside the
        // message and a Gold tone.
        FsNoticeBar(
            "该路径已有生效套餐「$it」。同一路径同时只保留一个生效方案，重复购买不会生成新订单；如需升级或换档，请先经复盘或客服关闭当前方案。",
            FsTone.Gold,
        )
    }

    // ── 慢病套餐档位 ─────────────────────────────────────
    val chronicPackage = remember(packageId) { MockFixtures.chronicPackages.firstOrNull { it.id == packageId } }
    // chronicPackage is null when no chronic fixture's id equals packageId. The lookup reruns only
    // when packageId changes.
    if (chronicPackage != null) {
        // A matching chronic package always gets its section, whatever the seed-tier lookup
        // returns.
        ChronicTierSection(chronicPackage)
    }

    // ── 种子档位：仅 cat-cond- 前缀，且无慢病套餐时展示 ──
    val tier = remember(packageId) {
        // Both tests must hold. A packageId that matches a catalog tier but lacks the "cat-cond-"
        // prefix gives null, so no seed tier is shown.
        MockFixtures.catalogTiers.firstOrNull { it.id == packageId && it.id.startsWith("cat-cond-") }
    }
    // The chronic package takes precedence. If packageId matches both a chronic package and a
    // prefixed catalog tier, only ChronicTierSection appears.
    if (chronicPackage == null && tier != null) {
        // Reached only when no chronic package matched and the tier id carries the required
        // prefix.
        SeedTierSection(tier)
    }

    // ── 收款结算 ─────────────────────────────────────────
    SettlementSection(
        payGroups, settlementIndex, foundationOpen, foundationStatus, foundationPathwayId,
        selectedPlanId, activePlanName, submitEnabled, lines, onSubmit, onSettlementTap ?: {}, onNavigateModule,
    )

    // ── 组件卖方 ─────────────────────────────────────────
    ComponentSellerSection(groups, onSkuSelect, onNavigateModule)

    // ── 收款主体 ─────────────────────────────────────────
    PayGroupIntentSection(payGroups)

    // ── 合同快照 ─────────────────────────────────────────
    ContractPolicySection(payGroups)

    // ── 计价口径 ─────────────────────────────────────────
    FsNoticeBar(
        "套餐只引用合法的任务、商品、服务与医疗结果；药品不进入通用套餐算法，需单独诊疗与审方。",
        FsTone.Neutral,
    )
}
