/*
 * Builds the package purchase screen for the current subject, where service packages are compared
 * and configured across pathways. PackagesScreen only wraps the private PurchasePackagesScreen and
 * routes its clinical link to a module path. The inner composable reads the session id, journey
 * state and disease-focus flows, computes a recommendation, and seeds the tier, pathway, chronic
 * and catalog picks from the route arguments, falling back to that recommendation. Price, daily
 * minutes, budget overflow and the foundation banner are recomputed from those picks on every
 * recomposition and handed to PackageOrderSummaryBar. The body then shows the sleep, catalog,
 * chronic or empty sections, depending on the picked pathway.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.content.PackageProfileRegistry
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.SkuOption
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.care.PlanRecommendationEngine
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SteadyStages
import com.vellenex.app.ui.prescriptions.foundationBlocksDiseasePathway
import com.vellenex.app.ui.prescriptions.foundationPathwayIdOf
import com.vellenex.app.ui.shared.PurchaseRailsHint
import com.vellenex.app.ui.shared.Rail

@Composable
fun PackagesScreen(
    onOpenConfirm: (String) -> Unit,
    onNavigateModule: (String) -> Unit,
    pathwayId: String? = null,
    tierName: String? = null,
    onOrder: () -> Unit = {},
    onCancel: () -> Unit = {},
) {
    Column(Modifier.fillMaxSize()) {
        // weight(1f) inside a fillMaxSize Column gives the inner screen all the remaining height,
        // and onOpenClinical is bound here to the "app/clinical" route through onNavigateModule.
        Box(Modifier.weight(1f)) {
            PurchasePackagesScreen(
                onOpenConfirm = onOpenConfirm,
                pathwayId = pathwayId,
                tierName = tierName,
                onOrder = onOrder,
                onCancel = onCancel,
                onOpenClinical = { onNavigateModule("app/clinical") },
                onNavigateModule = onNavigateModule,
            )
        }
    }
}

/**
 * State kept with rememberSaveable survives configuration changes, and the entries keyed on route
 * arguments or recommendation ids are re-seeded whenever those keys change, discarding the user's
 * earlier pick.
 */
@Composable
private fun PurchasePackagesScreen(
    onOpenConfirm: (String) -> Unit,
    pathwayId: String? = null,
    tierName: String? = null,
    onOrder: () -> Unit = {},
    onCancel: () -> Unit = {},
    onOpenClinical: () -> Unit = {},
    onNavigateModule: (String) -> Unit = {},
) {
    val tiers = MockFixtures.sleepTiers
    // Ticked optional ids are kept even while optionals are locked; optionalSet and
    // scenarioComponents ignore them until the stage unlocks, and then they apply again.
    var optionals by rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
    var pathwayEvidenceFilter by rememberSaveable { mutableStateOf<String?>(null) }
    var componentFilter by rememberSaveable { mutableStateOf("any") }
    // budgetPref is looked up by the first element of each BUDGET_CAPS entry; when no entry
    // matches, the cap is null and the price can never overflow.
    var budgetPref by rememberSaveable { mutableStateOf("none") }
    val toast = LocalFsToast.current
    val sessionId by SubjectSession.currentId.collectAsState()
    val journeyState by JourneyStore.state.collectAsState()
    val steadyStages = SteadyStages
    // Only the first case whose subjectId matches the session counts; when none matches, a null
    // stage is passed to indexOf.
    val caseU = journeyState.cases.firstOrNull { it.subjectId == sessionId }
    val stageIndex = steadyStages.indexOf(caseU?.stage)
    // 可选服务按阶段解锁；未解锁时不纳入任何可选项。
    val optionalsLocked = !SteadyStages.optionalUnlocked(stageIndex)
    // rememberSaveable 列表需 toSet() 视图供 Set 运算
    val optionalSet = if (optionalsLocked) emptySet() else optionals.toSet()

    // ── 多病共治锚点 ──
    val scgrowthDiseaseIds by DiseaseFocusStore.ids.collectAsState()
    // selectedDiseaseId and the focus id list are both keys of the recommendation below, so
    // changing either recomputes it.
    val selectedDiseaseId by DiseaseFocusStore.selectedId.collectAsState()
    // 按 DiseaseFocusStore 存储的 id 查病种，最多展示 3 个。
    val focusedDiseases: List<TcmDisease> = scgrowthDiseaseIds.mapNotNull { TcmCatalog.diseasesById[it] }.take(3)
    // 推荐按 subjectId + 焦点集 + 证据重算。
    val allEvidence = journeyState.evidence
    // The filter reruns only when the evidence list or the session changes.
    val subjectEvidence = remember(allEvidence, sessionId) { allEvidence.filter { it.subjectId == sessionId } }
    // The whole journeyState is a key, so any journey change recomputes the recommendation, even
    // one that leaves this subject's evidence unchanged.
    val recommendation = remember(sessionId, journeyState, subjectEvidence, scgrowthDiseaseIds, selectedDiseaseId) {
        PlanRecommendationEngine.recommend(
            sessionId,
            journeyState,
            subjectEvidence,
            SleepFoundationRegistry.status,
            scgrowthDiseaseIds,
            selectedDiseaseId,
            tiers,
            MockFixtures.chronicPackages,
            MockFixtures.catalogTiers,
        )
    }
    // 路由传入的 tierName 是套餐名而非档位 id：按名称（可省略「套餐」后缀）映射为 id，
    // 匹配不到时用推荐档位，再退回首档。
    var pickedRaw by rememberSaveable(tierName, recommendation.tierId) {
        // A route value "X" matches a tier named "X" or "X套餐". The recommended id is used only if
        // it names an existing tier. Because recommendation.tierId is a key, a new recommendation
        // resets the user's tier pick.
        mutableStateOf(
            tiers.firstOrNull { tierName != null && (it.name == tierName || it.name.replace("套餐", "") == tierName) }?.id
                ?: recommendation.tierId?.takeIf { id -> tiers.any { it.id == id } }
                ?: tiers.firstOrNull()?.id ?: ""
        )
    }
    // 路由无 pathwayId 时用推荐路径，推荐为空再退回 sleep。
    var pickedPathway by rememberSaveable(pathwayId, sessionId, recommendation.pathwayId) { mutableStateOf(pathwayId ?: recommendation.pathwayId.takeIf { it.isNotBlank() } ?: "sleep") }
    // Keys do not include pickedPathway, so switching pathway does not re-seed this value; the
    // pathway callbacks clear it to null by hand instead. The recommended id is accepted only for
    // a package on the pathway picked at seeding time.
    var pickedChronicRaw by rememberSaveable(tierName, recommendation.tierId) {
        mutableStateOf(
            MockFixtures.chronicPackages.firstOrNull {
                // endsWith lets a route name such as "X进阶" match a package whose tier is "进阶".
                tierName != null && (it.name == tierName || it.tier == tierName || tierName.endsWith(it.tier))
            }?.id
                ?: recommendation.tierId?.takeIf { id ->
                    MockFixtures.chronicPackages.any { it.id == id && it.pathwayId == pickedPathway }
                }
        )
    }
    // 进入方案比较页 → 埋点（每切换一次路径补一条）。
    LaunchedEffect(pickedPathway) {
        // Fires once on first composition and again on each pathway change; tier changes do not
        // log an event.
        FsAnalytics.track("package_compare_view", mapOf("pathway" to pickedPathway, "source" to "compare"))
    }
    val catalogPathway = MockFixtures.catalogPathwayOf(pickedPathway)
    // With no catalog pathway the tier list is empty, so pickedCatalogRaw is seeded null and
    // selectedCatalogTier below is null too.
    val catalogTiers = if (catalogPathway != null) MockFixtures.catalogTiersOf(pickedPathway) else emptyList()
    // Keyed on pickedPathway, so switching pathway drops the previous catalog pick.
    var pickedCatalogRaw by rememberSaveable(pickedPathway, tierName, recommendation.tierId) {
        mutableStateOf(
            catalogTiers.firstOrNull { it.name == tierName }?.id
                ?: recommendation.tierId?.takeIf { id -> catalogTiers.any { it.id == id } }
        )
    }
    // 价格显示：catalog 模式 = 所选档位（无选择时默认首档）。
    val selectedCatalogTier = catalogTiers.firstOrNull { it.id == pickedCatalogRaw }
        ?: catalogTiers.firstOrNull()
    // Plain remember: the details panel collapses on every tier change and after a configuration
    // change, while conditionExpanded below is saved and resets only per pathway.
    var selectedDetailsExpanded by remember(pickedRaw) { mutableStateOf(false) }
    var conditionExpanded by rememberSaveable(pickedPathway) { mutableStateOf(false) }

    val profile = PackageProfileRegistry.of(pickedRaw)
    // Falls back to the first tier and then to an empty PackageTier(), so later reads of sleepTier
    // never deal with null.
    val sleepTier = tiers.firstOrNull { it.id == pickedRaw } ?: tiers.firstOrNull() ?: PackageTier()
    // With no explicit pick, the first chronic package on the current pathway is used, so a
    // chronic package can drive the header even when the user has chosen nothing.
    val selectedChronic = MockFixtures.chronicPackages.firstOrNull { it.id == pickedChronicRaw }
        ?: MockFixtures.chronicPackages.firstOrNull { it.pathwayId == pickedPathway }

    // Header values prefer the chronic package, then the catalog tier, then the sleep tier; on a
    // catalog pathway with no chronic package, the counts come from selectedCatalogTier.
    val sTierTitle     = selectedChronic?.tier ?: selectedCatalogTier?.name ?: sleepTier.name
    val sCountValue    = selectedChronic?.components?.size ?: selectedCatalogTier?.components?.size ?: sleepTier.components.size
    val sRequiredValue = selectedChronic?.components?.count { it.required } ?: selectedCatalogTier?.components?.count { it.required } ?: sleepTier.components.count { it.required }
    // Blank method names are dropped and duplicates removed; recommendation.methods is used only
    // when no chronic package resolves.
    val sMethodValue   = selectedChronic?.fiveMethodCoverage?.map { it.method }?.filter { it.isNotBlank() }?.distinct() ?: recommendation.methods
    // Marks the two named sleep tier ids; the flag is passed to the summary bar.
    val effectiveLiteOrCore = pickedRaw == "pkg-sleep-lite" || pickedRaw == "pkg-sleep-core"
    // 场景构成：必选项 + 已解锁且已勾选的可选项。
    val scenarioComponents = sleepTier.components.filter { it.required || (!optionalsLocked && optionals.contains(it.id)) }
    // 已选 SKU 以 "组件id|skuId" 形式保存。
    var chosenSkus by rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
    // 组件的结算 SKU：已选的优先，否则取默认 SKU。
    val skuFor: (PackageComponent) -> SkuOption? = { c ->
        val picked = chosenSkus.firstOrNull { it.startsWith("${c.id}|") }?.substringAfter("|")
        c.skus?.firstOrNull { it.id == picked } ?: defaultSku(c)
    }
    // 包总价 = Σ 组件结算单价（SKU 优先；无 SKU 时用组件单价）。
    val effectivePriceFen = scenarioComponents.sumOf { skuFor(it)?.priceFen ?: it.priceFen }

    // Daily minutes are summed over the same scenario components as the price, so both always
    // describe one set. Both come from sleepTier whatever the pathway; the catalog tier reaches
    // the summary bar separately.
    val effectiveDailyMin = scenarioComponents.sumOf { dailyMinOf(it) }

    // Both counts cover every component of the sleep tier, including locked or unticked optionals.
    val waitingCount   = sleepTier.components.count { it.status == ItemStatus.Waiting }
    val optionalCount  = sleepTier.components.count { !it.required }

    val sleepFoundationSnap = SleepFoundationRegistry.status
    val foundationPathwayId = foundationPathwayIdOf(pickedPathway)
    // True for any foundation pathway id other than "cond-501".
    val pathwayNotInPlanningCatalog = foundationPathwayId != "cond-501"
    // The banner flag depends on the current sleep foundation snapshot, which is also passed on to
    // the summary bar.
    val showFoundationRequiredBanner = foundationBlocksDiseasePathway(foundationPathwayId, sleepFoundationSnap)
    // 预算上限（分）：由所选预算档位的文案解析；总价超出即提示。
    val budgetCap = BUDGET_CAPS.firstOrNull { it.first == budgetPref }?.second
        ?.removePrefix("≤ ¥")?.toIntOrNull()?.times(100)
    // For an entry "≤ ¥300", removePrefix leaves "300", which becomes a cap of 30000 fen; a total
    // of 32000 fen then overflows. Text that does not parse to an Int gives a null cap and no
    // overflow.
    val budgetOverflow = budgetCap != null && effectivePriceFen > budgetCap
    var previewOpen by rememberSaveable { mutableStateOf(false) }
    val scrollState = rememberScrollState()
    // 切换路径 → 回顶。
    LaunchedEffect(pickedPathway) {
        // Also runs on first composition, so the screen always opens scrolled to the top.
        scrollState.scrollTo(0)
    }
    // The empty state depends only on the sleep tiers, not on catalog or chronic packages.
    val empty = if (tiers.isEmpty()) {
        FsEmpty("暂无可选套餐", "可先在「管理方案」启动自管；套餐是可选的升级，C 级不推改善套餐")
    } else {
        null
    }

    FsScaffold(
        title = { Text("套餐") },
        scrollable = true,
        empty = empty,
        scroll = scrollState,
        bottomBar = {
            PackageOrderSummaryBar(
                pickedPathway,
                sleepTier,
                scenarioComponents,
                effectivePriceFen,
                effectiveDailyMin,
                effectiveLiteOrCore,
                budgetOverflow,
                budgetCap,
                previewOpen,
                { previewOpen = it },
                optionalSet,
                chosenSkus,
                catalogPathway,
                selectedCatalogTier,
                pickedChronicRaw,
                showFoundationRequiredBanner,
                pathwayNotInPlanningCatalog,
                sleepFoundationSnap,
                toast,
                onOpenConfirm,
                onNavigateModule,
            )
        },
    ) {
        // The recommendation card is shown before any pathway branch, in compact form.
        PlanRecommendationCard(rec = recommendation, compact = true)
        // 已在服的同一套餐：提示避免重复购买。
        val activeInstance = journeyState.instances.firstOrNull {
            // An instance matches if it is active for this subject and its package id equals the
            // sleep tier, catalog tier, raw chronic pick or resolved chronic package.
            it.subjectId == sessionId && it.status == "active" &&
                (it.packageId == sleepTier.id ||
                    it.packageId == selectedCatalogTier?.id ||
                    (pickedChronicRaw != null && it.packageId == pickedChronicRaw) ||
                    it.packageId == selectedChronic?.id)
        }
        if (activeInstance != null) {
            // A blank instance name is replaced by the header tier title.
            FsSectionCard("当前在服 · 避免重复购买") {
                Text(
                    "你正在服「${activeInstance.packageName.ifBlank { sTierTitle }}」。再次购买同一套餐不会叠加权益；续费或升级请选择其他组合，或联系服务顾问。",
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs,
                )
            }
        }
        // The last argument is the number of recommendation gaps, not the gaps themselves.
        PackageStructureStrip(
            recommendation.pathwayName,
            recommendation.stageLabel,
            sTierTitle,
            sMethodValue,
            sCountValue,
            sRequiredValue,
            recommendation.gaps.size,
        )
        PackageConditionContext(pickedPathway, conditionExpanded, { conditionExpanded = !conditionExpanded })
        // Picking a focus disease moves to its pathway and clears the chronic pick, because that
        // state is not keyed on the pathway.
        PackageFocusMatchSection(focusedDiseases, sleepFoundationSnap, onCancel, {
            pickedPathway = it
            pickedChronicRaw = null
        })
        PurchaseRailsHint(Rail.Package, onNavigateModule)
        PackagePathFilterCard(pickedPathway, {
            // The chronic pick is cleared only when the pathway actually changes, so choosing the
            // same pathway again keeps it.
            if (it != pickedPathway) pickedChronicRaw = null
            pickedPathway = it
        })

        // Branches are tried in order: sleep first, then a catalog pathway with tiers, then any
        // chronic package on the pathway, and otherwise the placeholder card.
        if (pickedPathway == "sleep") {
            // The SKU callback removes any earlier "componentId|" entry before appending, so each
            // component has at most one chosen SKU. Choosing the active evidence filter again
            // clears it.
            SleepPackageSections(
                pickedPathway,
                tiers,
                sleepTier,
                { pickedRaw = it },
                optionalCount,
                optionalsLocked,
                optionals,
                { id -> optionals = if (optionals.contains(id)) optionals - id else optionals + id },
                pathwayEvidenceFilter,
                { id -> pathwayEvidenceFilter = if (pathwayEvidenceFilter == id) null else id },
                skuFor,
                { componentId, skuId ->
                    chosenSkus = chosenSkus.filterNot { it.startsWith("$componentId|") } + "$componentId|$skuId"
                },
                waitingCount,
                componentFilter,
                { componentFilter = it },
                budgetPref,
                { budgetPref = it },
                budgetOverflow,
                effectivePriceFen,
                profile,
                selectedDetailsExpanded,
                { selectedDetailsExpanded = !selectedDetailsExpanded },
                onOpenClinical,
                onNavigateModule,
            )
        } else if (catalogPathway != null && catalogTiers.isNotEmpty()) {
            // Only the catalog pick changes here; the sleep tier and chronic state stay as they
            // are.
            CatalogCompareSections(catalogPathway, catalogTiers, pickedCatalogRaw, { pickedCatalogRaw = it })
        } else if (MockFixtures.chronicPackages.any { it.pathwayId == pickedPathway }) {
            // Chronic sections receive the raw pick, which may be null, rather than the resolved
            // fallback package.
            ChronicCompareSections(
                pickedPathway,
                pickedChronicRaw,
                { pickedChronicRaw = it },
                toast,
                onOrder,
                onCancel,
                onOpenClinical,
                onNavigateModule,
            )
        } else {
            // Reached when the pathway has no sleep, catalog or chronic content, for example when
            // a route supplies an unknown pathwayId.
            FsSectionCard("该方向暂无已发布套餐") {
                Text(
                    "当前方向没有可对比的组合，可能已下线或链接已过期。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(8.dp))
                // Returning to "sleep" re-keys the pathway-keyed state, including the catalog
                // pick, the condition panel and the scroll position.
                FsButtonGhost("回到睡眠基础套餐", { pickedPathway = "sleep" }, Modifier.fillMaxWidth())
            }
        }
    }
}
