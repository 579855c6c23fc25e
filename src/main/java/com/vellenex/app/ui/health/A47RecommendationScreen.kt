/*
 * Builds a recommendation screen for the current subject from observed journey state, subject id,
 * live metrics and focused disease ids. The subject's available evidence is checked against the
 * active pathway's required items to produce a fit verdict. Fixture catalogs then become a primary
 * rail of packages and a secondary rail of services. The pathway comes from the subject's case,
 * then the first matching instance, then "sleep", and it picks which catalog branch feeds both
 * rails. A sleep-foundation status and a saveable tier filter gate and sort the rails before
 * sections render them inside a scaffold.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.TheoryRegistry
import com.vellenex.app.domain.theory.TheorySnapshotFactory

@Composable
fun A47RecommendationScreen(onOpen: (String) -> Unit) {
    // Each collectAsState read subscribes this composable, so a change in any of these flows
    // recomputes everything below on the next recomposition.
    val journey by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()
    val locator = LocalLocator.current
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    val focusedDiseaseIds by DiseaseFocusStore.ids.collectAsState()
    // The most recently focused id counts as the active disease. An empty focus list, or an id
    // missing from the catalog, leaves selectedDisease null.
    val activeDiseaseId = focusedDiseaseIds.lastOrNull()
    val selectedDisease = activeDiseaseId?.let { TcmCatalog.diseasesById[it] }

    // 只使用当前用户的证据，不生成伪证据。
    val existingEvidence = journey.evidence.filter { it.subjectId == subjectId }
    // Only the first case belonging to the subject is used; any further cases for the same subject
    // are ignored here.
    val case = journey.cases.firstOrNull { it.subjectId == subjectId }
    // 无病例与套餐实例时回落到睡眠方向。
    val activePathwayId = case?.pathwayId
        ?: journey.instances.firstOrNull { it.subjectId == subjectId }?.pathwayId
        ?: "sleep"
    // The snapshot receives only this subject's evidence. It is read later for device data days,
    // sample count, stability label and established methods.
    val snapshot = TheorySnapshotFactory.build(subjectId, journey, metrics, existingEvidence)
    val available = existingEvidence.filter { it.status == EvidenceStatus.Available }
    val reqs = TheoryRegistry.theoryFor(activePathwayId).requirements.filter { it.required }
    // Requirement coverage is counted by matching ids only, so an available evidence entry whose
    // id equals no requirement id adds nothing.
    val covered = reqs.count { r -> available.any { it.id == r.id } }
    // Coverage passes at half or more, for example 2 of 4 gives 0.5 and passes, while 1 of 3 gives
    // about 0.33 and fails. The isNotEmpty check short-circuits first, so a pathway with no
    // required items never passes and is never divided by zero.
    val chainSatisfied = reqs.isNotEmpty() && covered.toDouble() / reqs.size >= 0.5
    val missing = reqs.filter { r -> available.none { it.id == r.id } }
    // A blank or whitespace-only goal is treated the same as no goal, which keeps hasBasis false.
    val goal = case?.goal?.takeUnless { it.isBlank() }
    // 同时有自选目标与可用证据时才给出适配结论。
    val hasBasis = goal != null && available.isNotEmpty()
    // Any instance not marked "completed" or "closed" counts as active. Their package ids are
    // later used to keep already-bought packages out of the sleep and cond- primary rails.
    val activeInstances = journey.instances
        .filter { it.subjectId == subjectId && it.status != "completed" && it.status != "closed" }
    val purchasedPackages = activeInstances.map { it.packageId }.toSet()
    // One basis list is shared by every rail item. Its order is goal, evidence summary, coverage
    // line, then missing items. Only the first three labels are joined, so 5 available items show
    // a count of 5 but three names.
    val concreteBasis = buildList {
        if (goal != null) add(RecBasis("case:${case?.id}", "目标：$goal（用户自选，未确认疾病）"))
        if (available.isEmpty()) {
            add(RecBasis("evidence:none", "尚无可用证据：不生成适配结论"))
        } else {
            add(RecBasis("ev:${available.first().id}", "可用证据 ${available.size} 项：${available.take(3).joinToString("、") { it.label }}"))
        }
        // The coverage line always appears. It shows device days out of 7 when dataDays is
        // positive, otherwise a no-device-record note.
        add(
            RecBasis(
                "coverage",
                "资料最小集覆盖 $covered/${reqs.size}" +
                    if (snapshot.stability.dataDays > 0) " · 近 7 天设备 ${snapshot.stability.dataDays}/7 天" else " · 暂无设备记录",
            )
        )
        if (missing.isNotEmpty()) {
            add(RecBasis("req:${missing.first().id}", "待补资料 ${missing.size} 项：${missing.take(3).joinToString("、") { it.label }}"))
        }
    }
    // Without a goal plus at least one available evidence entry the verdict is "unknown" even if
    // coverage passes. Otherwise it is "eligible" or "needs_review" by coverage.
    val matchState = when {
        !hasBasis -> "unknown"
        chainSatisfied -> "eligible"
        else -> "needs_review"
    }
    // The evidence-gap marker goes only on package items; service items below set it to null.
    val gap = if (missing.isNotEmpty()) "EvidenceGap" else null
    // Branch order matters: "sleep" must match exactly before the "cond-" prefix test. Any other
    // id falls to chronic packages filtered by pathwayId, which may yield an empty rail.
    val primaryRail = when {
        !hasBasis -> emptyList()
        activePathwayId == "sleep" -> {
            MockFixtures.sleepTiers
                .filter { it.id !in purchasedPackages }
                .map { tier ->
                    val price = MockFixtures.tierPriceFen(tier)
                    RecItem(
                        id = tier.id,
                        kind = "package",
                        name = "${tier.name} · ${tier.tagline}",
                        basis = concreteBasis,
                        gapType = gap,
                        fit = matchState,
                        optional = false,
                        priceFrom = fmtPrice(price),
                        refPath = "睡眠困扰管理方向 · ${tier.name}",
                        templateRef = "已批准套餐模板 · ${tier.name}",
                        counterEvidence = "若睡眠基础健康未稳定或目标病种调整为随访协同，不以套餐作为下一步；改为基础支持、监测与随访协同。",
                        stopCondition = "出现就医提醒、明显不适或权益到期时暂停新增购买；既有任务按状态处理。",
                    )
                }
        }
        // Pathway ids starting with "cond-" take their tiers from catalogTiersOf for that exact
        // id.
        activePathwayId.startsWith("cond-") -> {
            MockFixtures.catalogTiersOf(activePathwayId)
                .filter { it.id !in purchasedPackages }
                .map { tier ->
                    val price = MockFixtures.tierPriceFen(tier)
                    RecItem(
                        id = tier.id,
                        kind = "package",
                        name = tier.name,
                        basis = concreteBasis,
                        gapType = gap,
                        fit = matchState,
                        optional = false,
                        priceFrom = fmtPrice(price),
                        refPath = "${tier.shortLabel} · ${tier.tagline}",
                        templateRef = "病种方案套餐模板 · 待机构批准",
                        counterEvidence = "若基础健康未稳定、出现就医提醒或该病种仅为随访协同，则不进入推荐；方案价格在批准前不作为对外报价。",
                        stopCondition = "出现就医提醒、明显不适或权益到期时暂停新增购买；医疗内容须医师重新评估。",
                    )
                }
        }
        else -> MockFixtures.chronicPackages
            .filter { it.pathwayId == activePathwayId && it.id !in purchasedPackages }
            .map { pkg ->
                RecItem(
                    id = pkg.id,
                    kind = "package",
                    name = pkg.name,
                    basis = concreteBasis,
                    gapType = gap,
                    fit = matchState,
                    optional = false,
                    priceFrom = fmtPrice(pkg.priceFen),
                    refPath = "${pkg.pathwayName} · ${pkg.tier}",
                    templateRef = "已批准套餐模板 · ${pkg.name}",
                    counterEvidence = "若基础健康未稳定或该病种的管理方向未发布/审核中，则不进入推荐；未签署处方不进入购买。",
                    stopCondition = "出现就医提醒、明显不适或权益到期时暂停新增购买；医疗内容须医师重新评估。",
                )
            }
    }
    // The secondary rail mirrors the primary branches. Services are deduplicated by name, so the
    // first component with a given name keeps its id, price and required flag. Optional services
    // are always "needs_review", and only required ones inherit the package verdict.
    val secondaryRail = if (!hasBasis) {
        emptyList()
    } else if (activePathwayId == "sleep") {
        // 睡眠方向：列出各睡眠套餐包含的服务项（按名称去重）。
        MockFixtures.sleepTiers
            .flatMap { it.components }
            .filter { it.kind == ComponentKind.Service }
            .distinctBy { it.name }
            .map { component ->
                RecItem(
                    id = component.id,
                    kind = "service",
                    name = component.name,
                    basis = concreteBasis + RecBasis(
                        "svc:${component.id}",
                        if (component.required) "套餐必需服务；适配结论随套餐" else "可选服务；是否加入需在方案确认时复核",
                    ),
                    gapType = null,
                    fit = if (component.required) matchState else "needs_review",
                    optional = !component.required,
                    priceFrom = if (component.priceFen > 0) fmtPrice(component.priceFen) else "含于套餐",
                    refPath = "睡眠困扰管理方向 · 服务包含项",
                    templateRef = "已批准服务模板 · ${component.name}",
                    counterEvidence = if (component.required) "套餐必需服务，不单独加购；随访协同类不推加量。" else "可选服务；不选不影响任务与设备观察。",
                    stopCondition = "服务开始前可取消；开始后按合同与售后规则处理。",
                )
            }
    } else if (activePathwayId.startsWith("cond-")) {
        // The cond- branch also admits Task components, while the other two branches take services
        // only.
        MockFixtures.catalogTiersOf(activePathwayId)
            .flatMap { it.components }
            .filter { it.kind == ComponentKind.Service || it.kind == ComponentKind.Task }
            .distinctBy { it.name }
            .map { component ->
                RecItem(
                    id = component.id,
                    kind = "service",
                    name = component.name,
                    basis = concreteBasis + RecBasis(
                        "svc:${component.id}",
                        if (component.required) "病种套餐必需服务；适配结论随套餐" else "可选服务；是否加入需在方案确认时复核",
                    ),
                    gapType = null,
                    fit = if (component.required) matchState else "needs_review",
                    optional = !component.required,
                    priceFrom = if (component.priceFen > 0) fmtPrice(component.priceFen) else "含于套餐",
                    refPath = "病种套餐服务 · ${component.seller}",
                    templateRef = "方案服务包含项 · 待机构批准",
                    counterEvidence = if (component.required) "套餐必需服务，不单独加购；随访协同类不推加量。" else "可选服务；不选不影响任务与设备观察。",
                    stopCondition = "服务开始前可取消；开始后按合同与售后规则处理。",
                )
            }
    } else {
        // Chronic service components are matched by the string kind "服务", and their price chip is
        // derived from a free-text note rather than a fen amount. Packages already bought are not
        // excluded in this branch.
        MockFixtures.chronicPackages
            .filter { it.pathwayId == activePathwayId }
            .flatMap { it.components }
            .filter { it.kind == "服务" }
            .distinctBy { it.name }
            .map { component ->
                RecItem(
                    id = component.refId,
                    kind = "service",
                    name = component.name,
                    basis = concreteBasis + RecBasis(
                        "svc:${component.refId}",
                        if (component.required) "套餐必需服务；适配结论随套餐" else "可选服务；是否加入需在方案确认时复核",
                    ),
                    gapType = null,
                    fit = if (component.required) matchState else "needs_review",
                    optional = !component.required,
                    priceFrom = priceChipFromNote(component.priceNote),
                    refPath = "包内服务 · ${component.seller}",
                    templateRef = "已批准服务模板 · ${component.name}",
                    counterEvidence = if (component.required) "套餐必需服务，不单独加购；随访协同类不推加量。" else "可选服务；不选不影响任务与设备观察。",
                    stopCondition = "服务开始前可取消；开始后按合同与售后规则处理。",
                )
            }
    }
    // 睡眠基础健康红灯或未知 ⇒ 推荐区只保留基础健康相关项。
    val foundation = SleepFoundationRegistry.status
    // Both Red and Unknown foundation status block the rails, so a missing status restricts them
    // just as a red one does.
    val foundationBlocks = foundation == SleepFoundationRegistry.FoundationStatus.Red ||
        foundation == SleepFoundationRegistry.FoundationStatus.Unknown
    // When blocking applies, only items for which isFoundationRelated returns true survive.
    // Otherwise the list passes through unchanged, including when it is empty.
    fun filterByFoundation(items: List<RecItem>): List<RecItem> {
        if (!foundationBlocks) return items
        return items.filter { isFoundationRelated(it) }
    }
    // 排序：基础健康相关项优先，其次按适配状态。
    val sortComparator = compareByDescending<RecItem> { isFoundationRelated(it) }
        .thenBy { fitRank(it.fit) }

    // The tier filter survives configuration changes through rememberSaveable and starts at "all".
    var tierFilter by rememberSaveable { mutableStateOf("all") }
    val focusDiseases = focusedDiseaseIds.mapNotNull { TcmCatalog.diseasesById[it] }
    // Only "all" and "A" let the rails render; any other value, such as "B", shows the not-allowed
    // section instead.
    val tierOk = tierFilter == "all" || tierFilter == "A"
    // C 级只走随访，不进入推荐区。
    val cTierOnly = tierFilter == "C" || selectedDisease?.tier == "C"

    FsScaffold(
        topBar = { A47HeroHeaderSection() },
    ) {
        // The boundary section gets the current filter and a setter that updates the saved state.
        // It can also open a condition route or the condition list.
        A47TierBoundarySection(
            tierFilter,
            { tierFilter = it },
            focusDiseases,
            { onOpen(R.conditionRoute(it)) },
            { onOpen("app/conditions") },
        )
        // A C tier, whether chosen in the filter or taken from the selected disease, empties both
        // rails before the foundation filter and sorting run. Foundation-related items sort first,
        // then items are ordered by fitRank of their verdict.
        val filteredPrimary = if (cTierOnly) emptyList() else filterByFoundation(primaryRail).sortedWith(sortComparator)
        val filteredSecondary = if (cTierOnly) emptyList() else filterByFoundation(secondaryRail).sortedWith(sortComparator)
        when {
            // cTierOnly is tested first, so a C-tier disease shows the follow-up section even
            // while the filter reads "all" or "A".
            cTierOnly -> A47FollowUpOnlySection(selectedDisease, onOpen)
            !tierOk -> A47TierNotAllowedSection(tierFilter)
            else -> {
                A47RailsSection(filteredPrimary, filteredSecondary, activePathwayId, foundation, onOpen)
                A47BasisNoticesSection()
            }
        }

        // 适配依据区：资料覆盖与设备记录。
        A47MatchBasisSection(
            available.size,
            snapshot.establishedMethods,
            snapshot.stability.status.label,
            missing.map { it.label },
            snapshot.stability.dataDays,
            snapshot.stability.sampleCount,
        )
        // The sections below render whatever tier or C-tier branch was taken above.
        A47ExcludedSection()
        // The prescription scope section receives only the subject's still-active instances.
        A47PrescriptionScopeSection(activePathwayId, activeInstances)
        // The no-basis section shows the goal, which may be null, along with the covered and
        // required counts, so the subject can see what is still missing.
        if (!hasBasis) {
            A47NoBasisSection(goal, covered, reqs.size, onOpen)
        }
        // The foundation gate section receives the raw status, including Unknown, rather than the
        // blocking flag.
        A47FoundationGateSection(foundation)
        A47DisciplineSection()
        A47RailEntrySection(onOpen)
    }
}
