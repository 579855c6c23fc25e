/*
 * Holds fixed sample data for the app: devices, layered assessment views, two subjects, a clinical
 * branch, evidence items and chronic pathway states. Package tiers, catalog pathways, mall
 * products and chronic packages are not stored here but read from CatalogStore through getters on
 * each access. Pricing flows from defaultSku to priceOfComponent to tierPriceFen, with matching
 * spread checks for whether SKU prices differ. Catalog lookup goes from a pathway key to a
 * CatalogPathway, then through its tierIds to PackageTier objects. The layer views and the
 * evidence list are linked only by matching id strings.
 */
package com.vellenex.app.data.mock

import com.vellenex.app.data.catalog.CatalogStore
import com.vellenex.app.data.model.ClinicalBranch
import com.vellenex.app.data.model.CollectionMode
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.data.model.Device
import com.vellenex.app.data.model.DeviceCapability
import com.vellenex.app.data.model.DeviceKind
import com.vellenex.app.data.model.DeviceVendor
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EncounterStatus
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.Gender
import com.vellenex.app.data.model.HypothesisStatus
import com.vellenex.app.data.model.Layer
import com.vellenex.app.data.model.LayerSourceKind
import com.vellenex.app.data.model.LayerView
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.Platform
import com.vellenex.app.data.model.PrescriptionStatus
import com.vellenex.app.data.model.ReviewStatus
import com.vellenex.app.data.model.SkuOption
import com.vellenex.app.data.model.Subject
import com.vellenex.app.data.model.SubjectRelation

// 样例数据:设备、分层视图、受测者、证据项与慢病路径状态;套餐目录取自 CatalogStore。
object MockFixtures {

    /**
     * Labels in capabilities and capabilitySpecs differ (for example "血氧" vs "血氧 SpO₂"), so they
     * cannot be joined by exact string. The mask has no capabilitySpecs, is unpaired and reports
     * 0% battery.
     */
    val devices: List<Device> = listOf(
        Device(
            id = "dev-ring", kind = DeviceKind.Ring, model = "V80",
            vendor = DeviceVendor.Evmero, name = "心电戒指 V80", bound = true,
            lastSyncAt = "2026-10-05", battery = 64, lastValidAt = "今天 07:43",
            capabilities = listOf("心率", "血氧", "HRV", "睡眠分期",
                    "心电 ECG（单次）", "体温", "血压", "PPG 原始数据"),
            capabilitySpecs = listOf(
                DeviceCapability("心率", DerivedKind.Measured, "bpm", "夜间连续 PPG 采样",
                        CollectionMode.Realtime),
                DeviceCapability("血氧 SpO₂", DerivedKind.Measured, "%", "夜间批次采样（最低值另计）",
                        CollectionMode.Realtime),
                DeviceCapability("HRV", DerivedKind.VendorDerived, "ms", "夜间 RMSSD 推算",
                        CollectionMode.Realtime),
                DeviceCapability("睡眠分期", DerivedKind.VendorDerived, "分钟（清醒/REM/浅/深）",
                        "整夜佩戴算法推算 v2.61，跨型号不可直接比较",
                        CollectionMode.History),
                DeviceCapability("心电 ECG", DerivedKind.Measured, "mV 波形", "用户触发的单次采集",
                        CollectionMode.Realtime),
                DeviceCapability("体温", DerivedKind.Measured, "℃", "夜间皮肤温度采样",
                        CollectionMode.Realtime),
                DeviceCapability("血压", DerivedKind.VendorDerived, "mmHg", "PPG 趋势推算，趋势参考",
                        CollectionMode.Realtime),
                DeviceCapability("PPG 原始数据", DerivedKind.Measured, "原始信号",
                        "按授权留存，用于方法追溯", CollectionMode.History),
            ),
            sdkVersion = "EvmeroSDK 2.61.0",
            modelId = "model-ring-vps",
            platforms = listOf(Platform.Android, Platform.Ios),
        ),
        Device(
            id = "dev-mask", kind = DeviceKind.Mask, model = "—",
            vendor = DeviceVendor.RnD, name = "脑电眼罩", bound = false,
            battery = 0,
            capabilities = listOf("研发预留，能力待验证（尚无 EEG 实测能力）"),
            rdOnly = true, modelId = "model-mask-rd",
        ),
    )

    /**
     * All three views share subjectId "sub-001" and episodeId "ep-001", and their evidenceRefs,
     * counterRefs and confounderRefs name ids in the evidence list below. Renaming an evidence id
     * means editing these strings by hand. The bare positional null after validFrom is legal
     * Kotlin only while every named argument before it sits in its declared position, so
     * reordering those arguments or the LayerView parameters breaks the call. Only the second view
     * sets axisStatus, counterRefs and confounderRefs.
     */
    val layers: List<LayerView> = listOf(
        // OverallState 摘要
        LayerView(
            layer = Layer.Zongshen,
            userText = "你的核心目标是：重建稳定睡眠节律，白天恢复精力。",
            proLabel = "OverallState · assessment v1.3",
            items = listOf(
                "目标：入睡时间提前至 23:30 前，夜间觉醒减少",
                "当前负担：晚间任务与咖啡因摄入需先调整",
                "优先级：先建立节律基础，再评估是否需专业介入",
            ),
            id = "lay-zs-001", subjectId = "sub-001", episodeId = "ep-001",
            assessmentVersion = "assessment v1.3",
            evidenceRefs = listOf("ev-h1", "ev-h2", "ev-e1"),
            sourceKind = LayerSourceKind.Observation,
            reviewStatus = ReviewStatus.Reviewed,
            validFrom = "2026-10-05",
            null,
        ),
        // AxisHypothesis 解读(待专业复核)
        LayerView(
            layer = Layer.Zhoushen,
            userText = "几个因素在相互影响：晚间浓茶 + 卧室光线 + 入睡时间推迟。",
            proLabel = "AxisHypothesis · proposed（待专业复核）",
            items = listOf(
                "假设 A：晚间咖啡因推迟入睡（支持：ev-d1/ev-d2）",
                "假设 B：卧室光线影响睡眠连续性（支持：ev-e1）",
                "反证/待查：周末作息波动的影响尚未分离",
            ),
            id = "lay-zc-001", subjectId = "sub-001", episodeId = "ep-001",
            assessmentVersion = "assessment v1.3",
            evidenceRefs = listOf("ev-d1", "ev-d2", "ev-e1"),
            sourceKind = LayerSourceKind.Observation,
            reviewStatus = ReviewStatus.Unreviewed,
            validFrom = "2026-10-08",
            null,
            axisStatus = HypothesisStatus.Proposed,
            counterRefs = listOf("ev-e2"),
            confounderRefs = listOf("ev-h3"),
        ),
        // LocalIssue · 直接引用可追溯事实
        LayerView(
            layer = Layer.Cangshen,
            userText = "具体问题：入睡时间晚、夜间心率平稳但 HRV 偏低、醒后不解乏。",
            proLabel = "LocalIssue · 直接引用可追溯事实",
            items = listOf(
                "入睡时间中位数 00:21（戒指观察 7 天）",
                "夜间 HRV 平稳偏低（RMSSD 22–26ms）",
                "白天疲乏自述（ev-h2，自报）",
            ),
            id = "lay-cs-001", subjectId = "sub-001", episodeId = "ep-001",
            assessmentVersion = "assessment v1.3",
            evidenceRefs = listOf("ev-b1", "ev-b2", "ev-b3", "ev-h2"),
            sourceKind = LayerSourceKind.Observation,
            reviewStatus = ReviewStatus.Reviewed,
            validFrom = "2026-10-05",
            null,
        ),
    )

    /**
     * Its id "sub-001" is the subjectId used by every entry in layers.
     */
    val subject: Subject = Subject(
        id = "sub-001", name = "苏禾", age = 38, gender = Gender.Female,
        relation = SubjectRelation.Self, avatarHue = 160,
    )

    /**
     * No layer view or evidence item in this object refers to "sub-002".
     */
    val familyMember: Subject = Subject(
        id = "sub-002", name = "苏振华", age = 67, gender = Gender.Male,
        relation = SubjectRelation.Family, avatarHue = 35,
    )

    /**
     * The encounter is Submitted while prescriptionStatus is None, so this fixture shows the state
     * before a prescription decision.
     */
    val clinical: ClinicalBranch = ClinicalBranch(
        encounterStatus = EncounterStatus.Submitted,
        prescriptionStatus = PrescriptionStatus.None,
        orgName = "合作医疗机构（互联网复诊资质以实际接入为准）",
        note = "病历已提交，等待医师判断复诊适宜性；不适宜将转实体就诊路线。",
    )

    /**
     * The first positional argument is the id that layer views cite. ev-b4 and ev-b5 give no value
     * and have status Unknown; their note states what is missing. Device-sourced items use
     * VendorDerived confidence, and self-reported items use SelfReported for both source and
     * confidence.
     */
    val evidence: List<EvidenceItem> = listOf(
        // ── H · 主要困扰：自报 ─────────────────────────────────
        EvidenceItem("ev-h1", domain = Domain.H, label = "主要困扰", value = "入睡困难、醒后不解乏",
                status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-08", eventTime = "2026-10-08 21:30",
                confirmedBy = "用户本人（建档自述）", evidenceVersion = "v1"),
        EvidenceItem("ev-h2", domain = Domain.H, label = "白天状态", value = "午后疲乏明显，注意力下降",
                status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-08"),
        EvidenceItem("ev-h3", domain = Domain.H, label = "压力来源", value = "工作项目压力（自述）",
                status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-08"),
        // ── D · 饮食摄入：Available/Source=自报 ──
        EvidenceItem("ev-d1", domain = Domain.D, label = "晚间摄入", value = "晚饭后常饮浓茶；夜宵约每周2次",
                status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-09"),
        EvidenceItem("ev-d2", domain = Domain.D, label = "咖啡因时间", value = "通常 20:00 后仍有摄入",
                status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-09"),
        // ── E · 作息环境：Available/Source=自报 ──
        EvidenceItem("ev-e1", domain = Domain.E, label = "作息条件", value = "23:30–00:30 入睡；卧室光线偏亮",
                status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-09"),
        EvidenceItem("ev-e2", domain = Domain.E, label = "班次/作息规律", value = "固定白班，周末作息波动约1.5小时",
                status = EvidenceStatus.Available, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-09"),
        // ── B · 身体情况：戒指夜间观察 + 自报 + Unknown ──────────
        EvidenceItem("ev-b1", domain = Domain.B, label = "夜间心率", value = "戒指夜间均值 62 bpm（厂商推算）",
                status = EvidenceStatus.Available, source = EvidenceSource.Device,
                confidence = EvidenceConfidence.VendorDerived,
                updatedAt = "2026-10-11", eventTime = "2026-10-11 07:00",
                evidenceVersion = "VP-Ring S · 算法 v2.61"),
        EvidenceItem("ev-b2", domain = Domain.B, label = "夜间血氧", value = "均值 96%，最低 92%",
                status = EvidenceStatus.Available, source = EvidenceSource.Device,
                confidence = EvidenceConfidence.VendorDerived,
                updatedAt = "2026-10-11"),
        EvidenceItem("ev-b3", domain = Domain.B, label = "HRV（夜间）", value = "RMSSD 趋势平稳偏低",
                status = EvidenceStatus.Available, source = EvidenceSource.Device,
                confidence = EvidenceConfidence.VendorDerived,
                updatedAt = "2026-10-11"),
        EvidenceItem("ev-b4", domain = Domain.B, label = "既往诊断",  // 无值 → Unknown,禁脑补
                status = EvidenceStatus.Unknown, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-08", note = "未上传病历；不做失眠诊断"),
        EvidenceItem("ev-b5", domain = Domain.B, label = "当前用药",
                status = EvidenceStatus.Unknown, source = EvidenceSource.SelfReported,
                confidence = EvidenceConfidence.SelfReported,
                updatedAt = "2026-10-08", note = "确认无长期用药后进入适配"),
    )

    /** 慢病路径发布状态(高血压/糖尿病/尿酸)。 */
    val chronicPathwayStates: List<ChronicPathwayState> = listOf(
        ChronicPathwayState(
            pathwayId = "hypertension", state = "已发布·对外", since = "2026-10-10",
            evidenceNote = "路径 v1.0 已验证+三审通过（医学/服务/内容 2026-09-25~27），按批准流程发布为 v1.0 对外；映射规则/任务模板版本见各套餐 assetsVersion"),
        ChronicPathwayState(
            pathwayId = "glucose", state = "已发布·对外", since = "2026-10-10",
            evidenceNote = "路径 v1.0 发布版已验证+三审通过（在 v0.9 试运行基础上补齐专业规则配置），按批准流程发布为 v1.0 对外；映射规则/任务模板版本见各套餐 assetsVersion"),
        ChronicPathwayState(
            pathwayId = "uric_acid", state = "已发布·对外", since = "2026-10-10",
            evidenceNote = "路径 v1.0 发布版已验证+三审通过（补齐尿酸检查最小集与急性发作转介分支演练），按批准流程发布为 v1.0 对外；映射规则/任务模板版本见各套餐 assetsVersion"),
    )

    /**
     * Every field defaults to an empty string, so an instance can be built with no arguments.
     * pathwayId holds keys such as "hypertension", "glucose" and "uric_acid".
     */
    data class ChronicPathwayState(
        val pathwayId: String = "", val state: String = "", val since: String = "", val evidenceNote: String = "")

    /**
     * Both fields default to empty, allowing no-argument construction.
     */
    data class ChronicCoverage(val method: String = "", val note: String = "")

    /**
     * Every field has a default, and skus starts as an empty list rather than null.
     */
    data class ChronicComponent(
        val kind: String = "", val refId: String = "", val name: String = "", val required: Boolean = false,
        val priceNote: String = "", val seller: String = "", val substituteOf: String = "",
        val burden: String = "", val hdebDomain: String = "", val wuMethod: String = "",
        val skus: List<SkuOption> = emptyList())

    /**
     * A stage is described only by strings; week is text, not a number.
     */
    data class ChronicStage(val stage: String = "", val week: String = "", val deliverable: String = "", val review: String = "")

    /**
     * Defaults to empty strings, which is what ChronicPackage.publish uses when none is given.
     */
    data class ChronicPublish(
        val version: String = "", val approvedBy: String = "", val approvedAt: String = "",
        val approvalRef: String = "", val assetsVersion: String = "")

    /**
     * priceFen is an integer count of fen, as yuanTextOf reads it: 100 fen equal one yuan. The
     * package nests components, coverage rows, a publish record and a stage plan, all defaulting
     * to empty.
     */
    data class ChronicPackage(
        val id: String = "", val pathwayId: String = "", val pathwayName: String = "", val tier: String = "",
        val name: String = "", val subtitle: String = "", val priceFen: Int = 0, val priceNote: String = "",
        val components: List<ChronicComponent> = emptyList(),
        val fiveMethodCoverage: List<ChronicCoverage> = emptyList(),
        val hdebFocus: List<String> = emptyList(), val eligibility: List<String> = emptyList(),
        val reviewCadence: String = "", val publish: ChronicPublish = ChronicPublish(),
        val durationWeeks: Int = 0, val stagePlan: List<ChronicStage> = emptyList(),
        val exclusions: List<String> = emptyList(), val upgradeNote: String = "")

    /**
     * Formats a fen amount as yuan text with two decimals. For example, 12345 gives "¥123.45" and
     * 5 gives "¥0.05".
     */
    private fun yuanTextOf(fen: Int): String {
        // Integer division drops the fraction: 12345 / 100 = 123.
        val y = fen / 100
        // The remainder holds the two decimal digits: 12345 % 100 = 45.
        val c = fen % 100
        // Padding turns a remainder of 5 into "05", so 105 fen prints as "¥1.05" and not "¥1.5".
        return "¥$y." + c.toString().padStart(2, '0')
    }

    /** 睡眠套餐档位 */
    val sleepTiers: List<PackageTier>
        get() = CatalogStore.sleepTiers

    /** 组件默认 SKU(首个 recommended,否则首个;无 skus 返 null) */
    fun defaultSku(c: PackageComponent): SkuOption? {
        // skus can be null, so it is copied once into a local before the null check.
        val list = c.skus
        // A null list gives no default. An empty list also ends in null, through the firstOrNull
        // calls below.
        if (list == null) return null
        // Comparing with true treats a null recommended flag as not recommended. With [A(false),
        // B(true)] the result is B; with no recommended SKU it is A.
        return list.firstOrNull { it.recommended == true } ?: list.firstOrNull()
    }

    /** 组件出价(分):有默认 SKU 用 SKU 价,无则父级出价 */
    fun priceOfComponent(c: PackageComponent): Int = defaultSku(c)?.priceFen ?: c.priceFen

    /** 组件各 SKU 价格是否有高低差 */
    fun skuPriceSpread(c: PackageComponent): Boolean {
        // A null or empty skus gives false. A single SKU, or
        // several at one price, gives false.
        val list = c.skus ?: return false
        // The isNotEmpty check must come first, because minOf and maxOf throw on an empty list.
        // Prices 1990 and 2990 give true.
        return list.isNotEmpty() && list.minOf { it.priceFen } < list.maxOf { it.priceFen }
    }

    /**
     * Only required components count, and each uses its default SKU price when one exists. For
     * example, required components at 9900 and at a recommended SKU of 4900 sum to 14800. A tier
     * with no required components costs 0.
     */
    fun tierPriceFen(tier: PackageTier): Int =
        tier.components.filter { it.required }.sumOf { priceOfComponent(it) }

    /**
     * A price spread on an optional component does not count; this matches tierPriceFen, which
     * also ignores optional components.
     */
    fun tierPriceSpread(tier: PackageTier): Boolean = tier.components.any { it.required && skuPriceSpread(it) }

    /**
     * The getter searches the current CatalogStore list on every access, and first throws
     * NoSuchElementException if no tier has this id.
     */
    val coreTier: PackageTier get() = sleepTiers.first { it.id == "pkg-sleep-core" }
    /**
     * Behaves like coreTier: it is looked up on each read and throws if "pkg-sleep-lite" is
     * absent.
     */
    val liteTier: PackageTier get() = sleepTiers.first { it.id == "pkg-sleep-lite" }

    /**
     * This is the pool that catalogTiersOf resolves tier ids against.
     */
    val catalogTiers: List<PackageTier> get() = CatalogStore.catalogTiers

    /**
     * tierIds are PackageTier ids, resolved against catalogTiers by catalogTiersOf, and their
     * order sets the order of the result.
     */
    data class CatalogPathway(
        val key: String, val label: String, val packageName: String, val tagline: String,
        val tierIds: List<String>, val consult: Boolean)

    /**
     * The general pathway list, which catalogPathwayOf searches before the disease list.
     */
    val catalogPathways: List<CatalogPathway>
        get() = CatalogStore.catalogPathways

    /** 慢病路径目录 */
    val diseaseCatalogPathways: List<CatalogPathway>
        get() = CatalogStore.diseaseCatalogPathways

    /**
     * Returns null when neither list has the key.
     */
    fun catalogPathwayOf(key: String): CatalogPathway? {
        // The general list wins, so a key present in both lists resolves to its general entry.
        catalogPathways.firstOrNull { it.key == key }?.let { return it }
        return diseaseCatalogPathways.firstOrNull { it.key == key }
    }

    /**
     * An unknown path key gives an empty list. Tier ids with no matching tier are dropped by
     * mapNotNull, so ["a", "x", "b"] with no tier "x" yields tiers a and b in that order.
     */
    fun catalogTiersOf(pathKey: String): List<PackageTier> =
        catalogPathwayOf(pathKey)?.tierIds?.mapNotNull { id -> catalogTiers.firstOrNull { it.id == id } } ?: emptyList()

    /**
     * Read from CatalogStore on each access and not cached here.
     */
    val mallProducts: List<MallProduct>
        get() = CatalogStore.mallProducts

    /**
     * Read from CatalogStore on each access. These packages carry their own priceFen and do not
     * pass through the tier pricing helpers above.
     */
    val chronicPackages: List<ChronicPackage>
        get() = CatalogStore.chronicPackages
}
