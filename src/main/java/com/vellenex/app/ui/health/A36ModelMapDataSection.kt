/*
 * Builds fixed lookup tables that place every product, service, package and condition onto
 * labelled model points of six kinds. Item profiles become point lists through pointsOfProfile.
 * Package components reuse profile points through their SKU or ref ids, and each condition
 * collects the points of the profiles that reference it. All of these are top-level vals,
 * initialised in the order they are declared, so each table reads only the tables declared above
 * it. Points are identified by the "kind:id" key that uniq, pointKey and pointsMatch all share.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.domain.theory.TheoryRegistry

/**
 * These values become ModelPoint.kind and the prefix of every point key, so renaming one changes
 * every key that pointsMatch compares against a selection.
 */
const val KIND_LAYER = "layer"
const val KIND_DOMAIN = "domain"
const val KIND_GAP = "gap"
const val KIND_METHOD = "method"
const val KIND_EVIDENCE = "evidence"
const val KIND_RULE = "rule"

/** 六类立牌维度 · 图例，按此顺序。 */
val KIND_LABELS = listOf(
    KIND_LAYER to "三层",
    KIND_DOMAIN to "四类资料",
    KIND_METHOD to "五法",
    KIND_GAP to "还缺什么",
    KIND_EVIDENCE to "证据点",
    KIND_RULE to "对应规则",
)

// 显示名表（数据 id → 中文名），取自 TheoryRegistry 与 GapKind。
val LAYER_NAME = TheoryRegistry.layers.associate { it.layer.name.lowercase() to it.name }
/**
 * Domain keys keep the enum name's case (for example "D"), while layer and method keys are
 * lowercased (for example "cangshen", "yang"); the ids in PROFILES follow that convention.
 */
val DOMAIN_NAME = TheoryRegistry.domains.associate { it.domain.name to it.name }
/**
 * Keys are the GapKind entry names exactly, such as "ProductGap", and these are what
 * ProfileLite.gap holds.
 */
val GAP_NAME = GapKind.entries.associate { it.name to it.displayName }
/**
 * METHOD_NAME maps id to label and the next table maps label back to id; if two methods shared a
 * display name, associate would keep only the last one.
 */
val METHOD_NAME = TheoryRegistry.methods.associate { it.method.name.lowercase() to it.method.displayName }
val METHOD_ID_BY_LABEL = TheoryRegistry.methods.associate { it.method.displayName to it.method.name.lowercase() }
/**
 * The requirements of all pathways are flattened into one map, so an evidence id that repeats
 * across pathways resolves to the label seen last.
 */
val EVIDENCE_NAME: Map<String, String> =
    TheoryRegistry.pathways.flatMap { it.requirements }.associate { it.id to it.label }

/** 每条单品 / 服务的画像，字段值均为数据 id。 */
data class ProfileLite(
    val id: String,
    val legalClass: String,
    val fit: String,
    val layer: String?,
    val domain: String,
    val gap: String,
    val methods: List<String>,
    val evidenceRefs: List<String>,
    val rule: String,
    val pathwayRefs: List<String>,
    val condFits: List<Pair<String, String>>,
)

/**
 * 单品 / 服务清单。单品 = `p-*` 与 `sku-*`；服务 = `drug-*` / `c-*`（layer 无则为 null）。
 * layer/domain/gap/method/evidence 全是数据 id。
 */
val PROFILES = listOf(
    // —— 单品 p-* ——
    ProfileLite("p-01", "食品", "eligible", "cangshen", "D", "ProductGap", listOf("yang","an"), listOf("ev-d1","ev-d2"), "map-101", listOf("cond-501"), listOf("cond-501" to "eligible", "cond-502" to "needs_review", "cond-503" to "needs_review")),
    ProfileLite("p-02", "用品", "eligible", "zhoushen", "E", "EnvironmentGap", listOf("an"), listOf("ev-e1"), "map-101", listOf("cond-501"), listOf("cond-501" to "eligible")),
    ProfileLite("p-03", "用品", "needs_review", "cangshen", "E", "EnvironmentGap", listOf("an"), listOf("ev-h1"), "map-102", listOf("cond-501"), listOf("cond-501" to "needs_review")),
    ProfileLite("p-04", "食品", "needs_review", "cangshen", "D", "ProductGap", listOf("yang"), listOf("ev-d1"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review", "cond-503" to "blocked")),
    ProfileLite("p-05", "用品", "needs_review", "zhoushen", "E", "EnvironmentGap", listOf("ding"), listOf("ev-e2"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review")),
    ProfileLite("p-06", "用品", "eligible", null, "B", "EvidenceGap", listOf("kai"), listOf("ev-b2"), "map-104", listOf("cond-501"), listOf("cond-501" to "eligible", "cond-504" to "needs_review")),
    ProfileLite("p-07", "保健食品", "needs_review", "cangshen", "D", "ProductGap", listOf("an"), listOf("ev-h3"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review", "cond-504" to "needs_review")),
    ProfileLite("p-08", "保健食品", "needs_review", "cangshen", "D", "ProductGap", listOf("ding"), listOf("ev-e2"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review")),
    ProfileLite("p-09", "保健食品", "needs_review", "cangshen", "D", "ProductGap", listOf("yang"), listOf("ev-d1"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review", "cond-504" to "needs_review")),
    ProfileLite("p-10", "食品", "eligible", "cangshen", "D", "ProductGap", listOf("yang"), listOf("ev-d1"), "map-101", listOf("cond-501"), listOf("cond-501" to "eligible", "cond-502" to "needs_review", "cond-503" to "needs_review")),
    ProfileLite("p-11", "用品", "eligible", "zongshen", "H", "BehaviorGap", listOf("jie"), listOf("ev-h3"), "map-101", listOf("cond-501"), listOf("cond-501" to "eligible", "cond-504" to "needs_review")),
    // —— 服务 drug-* ——
    ProfileLite("drug-01", "OTC", "unknown", null, "B", "ServiceGap", emptyList(), emptyList(), "map-104", listOf("cond-501"), listOf("cond-504" to "blocked")),
    ProfileLite("drug-03", "Rx", "unknown", null, "B", "ServiceGap", emptyList(), emptyList(), "map-104", listOf("cond-501"), emptyList()),
    ProfileLite("drug-06", "代煎", "unknown", null, "B", "ServiceGap", emptyList(), emptyList(), "map-104", listOf("cond-501"), emptyList()),
    // —— 服务 c-* ——
    ProfileLite("c-t1", "任务", "eligible", "zongshen", "H", "BehaviorGap", listOf("an", "jie", "ding"), listOf("ev-h1", "ev-d1", "ev-e1"), "map-101", listOf("cond-501"), listOf("cond-501" to "eligible", "cond-502" to "needs_review", "cond-503" to "needs_review", "cond-504" to "needs_review")),
    ProfileLite("c-p2", "食品", "needs_review", "cangshen", "D", "ProductGap", listOf("yang", "an"), listOf("ev-d1", "ev-d2"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review", "cond-503" to "blocked")),
    ProfileLite("c-r1", "服务", "unknown", null, "B", "ServiceGap", emptyList(), listOf("ev-b4"), "map-104", listOf("cond-501"), emptyList()),
    // —— 商品 sku-* ——
    ProfileLite("sku-env-none", "用品", "eligible", "zhoushen", "E", "EnvironmentGap", listOf("an"), listOf("ev-e1"), "map-101", listOf("cond-501"), listOf("cond-501" to "eligible")),
    ProfileLite("sku-env-curtain", "用品", "eligible", "zhoushen", "E", "EnvironmentGap", listOf("an"), listOf("ev-e1"), "map-101", listOf("cond-501"), listOf("cond-501" to "eligible")),
    ProfileLite("sku-env-speaker", "用品", "needs_review", "cangshen", "E", "EnvironmentGap", listOf("an"), listOf("ev-h1"), "map-102", listOf("cond-501"), listOf("cond-501" to "needs_review")),
    ProfileLite("sku-nut-an", "食品", "needs_review", "cangshen", "D", "ProductGap", listOf("yang", "an"), listOf("ev-d1", "ev-d2"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review", "cond-503" to "needs_review")),
    ProfileLite("sku-nut-relax", "保健食品", "needs_review", "cangshen", "D", "ProductGap", listOf("an", "ding"), listOf("ev-h3", "ev-d1"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review")),
    ProfileLite("sku-nut-mag", "保健食品", "needs_review", "cangshen", "D", "ProductGap", listOf("yang"), listOf("ev-d1"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review", "cond-504" to "needs_review")),
    // —— 商品 sku-full-* ——
    ProfileLite("sku-full-a", "食品", "needs_review", "cangshen", "D", "ProductGap", listOf("yang", "an"), listOf("ev-d1", "ev-e1"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review", "cond-503" to "needs_review")),
    ProfileLite("sku-full-b", "食品", "needs_review", "cangshen", "D", "ProductGap", listOf("yang"), listOf("ev-d1"), "map-101", listOf("cond-501"), listOf("cond-501" to "needs_review", "cond-502" to "needs_review", "cond-503" to "needs_review")),
)

/**
 * associateBy keeps the last profile for a repeated id; the ids in PROFILES are distinct, so each
 * id maps to exactly one row.
 */
val PROFILE_BY_ID = PROFILES.associateBy { it.id }

/**
 * skuIds and skuNames are built from the same SKU list, so they stay index-aligned. hdebDomain and
 * wuMethod are filled only by the chronic-package branch below, and null there means the field is
 * absent.
 */
data class PkgComp(
    val name: String,
    val required: Boolean,
    val refId: String?,
    val skuIds: List<String>,
    val skuNames: List<String>,
    val hdebDomain: String? = null,
    val wuMethod: String? = null,
)

/**
 * tierLabel is shown as the tier's short name; pathwayId links the package to a condition through
 * CONDITION_PATHWAY and to a theory through TheoryRegistry.theoryFor.
 */
data class PkgLite(
    val id: String,
    val name: String,
    val pathwayId: String,
    val tierLabel: String,
    val components: List<PkgComp>,
)

/** 睡眠档位 + 慢病包；组件 refId / SKU 与 PROFILES 的 id 对应。 */
val PACKAGES: List<PkgLite> = buildList {
    /**
     * Every sleep tier is tied to pathway "sleep". removePrefix strips "睡眠" only when the name
     * starts with it and otherwise leaves the name unchanged.
     */
    MockFixtures.sleepTiers.forEach { tier ->
        add(
            PkgLite(
                id = tier.id,
                name = tier.name,
                pathwayId = "sleep",
                tierLabel = tier.name.removePrefix("睡眠"),
                components = tier.components.map { c ->
                    val skus = c.skus.orEmpty()
                    // The comparison recommended == true treats a null flag as not recommended, so
                    // only explicitly recommended SKUs get the "（默认）" suffix.
                    PkgComp(
                        name = c.name,
                        required = c.required,
                        refId = c.id,
                        skuIds = skus.map { it.id },
                        skuNames = skus.map { it.name + (if (it.recommended == true) "（默认）" else "") },
                    )
                },
            ),
        )
    }
    /**
     * Blank refId, hdebDomain and wuMethod values are turned into null here. The branch choice in
     * MAPPED_PACKAGES tests for null, so a blank string would otherwise count as present.
     */
    MockFixtures.chronicPackages.forEach { p ->
        add(
            PkgLite(
                id = p.id,
                name = p.name,
                pathwayId = p.pathwayId,
                tierLabel = p.tier,
                components = p.components.map { c ->
                    PkgComp(
                        name = c.name,
                        required = c.required,
                        refId = c.refId.ifBlank { null },
                        skuIds = c.skus.map { it.id },
                        skuNames = c.skus.map { it.name + (if (it.recommended == true) "（默认）" else "") },
                        hdebDomain = c.hdebDomain.ifBlank { null },
                        wuMethod = c.wuMethod.ifBlank { null },
                    )
                },
            ),
        )
    }
}

/**
 * linkedMapOf keeps insertion order, so CONDITIONS and MAPPED_CONDITIONS list the conditions as
 * cond-501 through cond-504.
 */
val CONDITION_PATHWAY = linkedMapOf(
    "cond-501" to "sleep",
    "cond-502" to "glucose",
    "cond-503" to "uric_acid",
    "cond-504" to "hypertension",
)

/**
 * Holds the same four condition ids, in the same order, as the keys of CONDITION_PATHWAY.
 */
val FOUNDATION_EDGE_PATHWAYS = listOf("cond-501", "cond-502", "cond-503", "cond-504")

data class CondLite(val id: String, val name: String, val statusLabel: String)

/** 单品 / 服务条目及其立牌点、关联病症 id。 */
data class MappedItem(val id: String, val group: String, val legalClass: String?, val fit: String, val points: List<ModelPoint>, val condRefs: List<String>)

/** 组合包组件及其立牌点。 */
data class MappedPkgComp(val name: String, val required: Boolean, val points: List<ModelPoint>, val skuNames: List<String>)
/**
 * tract is the name of the theory for pathwayId. points is the de-duplicated union of the
 * component points, in component order.
 */
data class MappedPackage(val id: String, val name: String, val pathwayId: String, val tract: String, val tierLabel: String, val points: List<ModelPoint>, val comps: List<MappedPkgComp>)

/** 病症条目：关联单品 / 服务的立牌点与 id，以及同通路组合包数。 */
data class MappedCondition(val id: String, val name: String, val status: String, val evPoints: List<ModelPoint>, val itemIds: List<String>, val packageCount: Int)

/** method label（displayName）→ point；label 未知（不在 METHOD_ID_BY_LABEL）→ id 退回原值，name 用 METHOD_NAME → label。 */
fun methodPoint(label: String): ModelPoint {
    // Profiles pass method ids, not labels. For example, "yang" is not a display name, so mid
    // stays "yang" and the name comes from METHOD_NAME["yang"]. A real display name is first
    // turned back into its lowercased id. A string found in neither table becomes both the id and
    // the name.
    val mid = METHOD_ID_BY_LABEL[label] ?: label
    return ModelPoint(KIND_METHOD, mid, METHOD_NAME[mid] ?: label)
}

/** fit → 中文 verdict 名。 */
fun fitVerdictName(fit: String): String = when (fit) {
    "eligible" -> "适配可购"
    "needs_review" -> "待复核"
    "blocked" -> "暂不适配"
    else -> "资料不足"
}

/** fit → 档位色。 */
fun fitTone(fit: String): FsTone = when (fit) {
    "eligible" -> FsTone.Jade
    "needs_review" -> FsTone.Gold
    "blocked" -> FsTone.Risk
    else -> FsTone.Neutral
}

/**
 * Points are emitted in the order layer (only when non-null), domain, gap, methods, evidence,
 * rule. For example, p-02 yields six points: zhoushen layer, E domain, EnvironmentGap, an, ev-e1,
 * map-101. Any id missing from a name table falls back to the id itself, and the rule point always
 * uses its id as its name.
 */
fun pointsOfProfile(p: ProfileLite): List<ModelPoint> = buildList {
    p.layer?.let { add(ModelPoint(KIND_LAYER, it, (LAYER_NAME[it] ?: it) + "层")) }
    add(ModelPoint(KIND_DOMAIN, p.domain, (DOMAIN_NAME[p.domain] ?: p.domain) + "域"))
    add(ModelPoint(KIND_GAP, p.gap, GAP_NAME[p.gap] ?: p.gap))
    p.methods.forEach { add(methodPoint(it)) }
    p.evidenceRefs.forEach { add(ModelPoint(KIND_EVIDENCE, it, EVIDENCE_NAME[it] ?: it)) }
    add(ModelPoint(KIND_RULE, p.rule, p.rule))
}

/**
 * Keeps the first point for each "kind:id" key and preserves the input order. For example, two SKU
 * profiles that both carry domain D contribute only one domain point.
 */
fun uniq(pts: List<ModelPoint>): List<ModelPoint> {
    val seen = mutableSetOf<String>()
    return pts.filter { seen.add("${it.kind}:${it.id}") }
}

/**
 * The legal-class test runs before the id-prefix test. So c-t1 ("任务") is grouped as "服务",
 * sku-env-none as "商品", and drug-01 (OTC) falls through to "单品".
 */
fun groupOf(p: ProfileLite): String = when {
    p.legalClass == "服务" || p.legalClass == "任务" -> "服务"
    p.id.startsWith("sku-") -> "商品"
    else -> "单品"
}

/** 每条单品 / 服务的映射结果。 */
val MAPPED_ITEMS: List<MappedItem> = PROFILES.map {
    // condRefs lists pathwayRefs first, then the condition ids in condFits, and distinct keeps
    // first occurrences. For example, drug-01 gives [cond-501] + [cond-504] → [cond-501,
    // cond-504], and p-01 gives [cond-501, cond-502, cond-503].
    MappedItem(
        id = it.id,
        group = groupOf(it),
        legalClass = it.legalClass,
        fit = it.fit,
        points = pointsOfProfile(it),
        condRefs = (it.pathwayRefs + it.condFits.map { cf -> cf.first }).distinct(),
    )
}

// 组件点位：SKU 命中画像优先；否则有 hdebDomain 时取域 + 法 + refId 画像；再否则只取 refId 画像。
val MAPPED_PACKAGES: List<MappedPackage> = PACKAGES.map { pkg ->
    val comps = pkg.components.map { comp ->
        val pts = when {
            // As soon as any SKU id matches a profile, only SKU profiles supply points. Unknown
            // SKU ids are dropped by mapNotNull, and hdebDomain, wuMethod and refId are not
            // consulted.
            comp.skuIds.any { PROFILE_BY_ID.containsKey(it) } ->
                uniq(comp.skuIds.mapNotNull { PROFILE_BY_ID[it] }.flatMap { pointsOfProfile(it) })
            // The domain point comes first, then the wuMethod point (resolved as a label by
            // methodPoint), then the refId profile's points. uniq drops the profile's domain point
            // when it matches hdebDomain.
            comp.hdebDomain != null ->
                uniq(
                    listOfNotNull(
                        comp.hdebDomain?.let { ModelPoint(KIND_DOMAIN, it, "${DOMAIN_NAME[it] ?: it}域") },
                        comp.wuMethod?.let { methodPoint(it) },
                    ) + (comp.refId?.let { PROFILE_BY_ID[it]?.let { p -> pointsOfProfile(p) } } ?: emptyList()),
                )
            else -> comp.refId?.let { PROFILE_BY_ID[it]?.let { p -> pointsOfProfile(p) } } ?: emptyList()
        }
        // skuNames are carried through unchanged, including any "（默认）" suffix added while building
        // PACKAGES.
        MappedPkgComp(name = comp.name, required = comp.required, points = pts, skuNames = comp.skuNames)
    }
    // theoryFor is called for each package's pathwayId, including every chronic package pathway
    // taken from the fixtures.
    MappedPackage(
        id = pkg.id,
        name = pkg.name,
        pathwayId = pkg.pathwayId,
        tract = TheoryRegistry.theoryFor(pkg.pathwayId).name,
        tierLabel = pkg.tierLabel,
        points = uniq(comps.flatMap { it.points }),
        comps = comps,
    )
}

/**
 * Performs a linear search over CONDITIONS and returns the raw id when no condition matches.
 */
fun condNameOf(id: String): String = CONDITIONS.firstOrNull { it.id == id }?.name ?: id

/** 命中任一选中点即匹配；未选（selected 为空）→ 全部匹配。 */
fun pointsMatch(pts: List<ModelPoint>, selected: Set<String>): Boolean =
    selected.isEmpty() || pts.any { selected.contains(pointKey(it)) }

/**
 * Uses the same "kind:id" format that uniq uses for de-duplication, so selection keys and
 * de-duplication agree.
 */
fun pointKey(p: ModelPoint): String = "${p.kind}:${p.id}"

/**
 * Each condition is named after the theory of its pathway, and every entry has the same status
 * label "已发布".
 */
val CONDITIONS = CONDITION_PATHWAY.map { (key, pathwayId) ->
    CondLite(key, TheoryRegistry.theoryFor(pathwayId).name, "已发布")
}

/**
 * A profile matches when the condition id appears in its pathwayRefs or among the condition ids of
 * its condFits; the fit value paired with the id is ignored, so a "blocked" pairing still counts.
 * Every profile lists cond-501 in pathwayRefs, so cond-501 matches all 25 profiles.
 */
val MAPPED_CONDITIONS: List<MappedCondition> = CONDITIONS.map { c ->
    val matched = PROFILES.filter { c.id in it.pathwayRefs || c.id in it.condFits.map { cf -> cf.first } }
    // packageCount counts packages whose pathwayId equals this condition's pathway; for example,
    // cond-501 maps to "sleep", so it counts every sleep tier.
    MappedCondition(
        id = c.id,
        name = c.name,
        status = c.statusLabel,
        evPoints = uniq(matched.flatMap { pointsOfProfile(it) }),
        itemIds = matched.map { it.id },
        packageCount = MAPPED_PACKAGES.count { it.pathwayId == CONDITION_PATHWAY[c.id] },
    )
}

/** 全部立牌点 = 单品 / 服务点 ∪ 组合包点，去重。 */
val ALL_MODEL_POINTS = uniq(
    MAPPED_ITEMS.flatMap { it.points } + MAPPED_PACKAGES.flatMap { it.points },
)
