/*
 * Holds fixed in-memory sample data for the medical side of the app: three doctors, a catalog of
 * drugs and services priced in fen, and one medication safety report. Encounters, prescriptions,
 * dispensing jobs and decoction jobs are empty lists. Both lookup functions scan these lists by
 * id, so they only see the static values declared here, and nothing in this object changes them at
 * runtime.
 */
package com.vellenex.app.data.mock

/** 医疗 / 药品 / 代煎 mock。 */
object MockMedical {

    /**
     * Shared by all three doctors as their organization, so changing it relabels every doctor at
     * once.
     */
    @Suppress("SpellCheckingInspection")
    private const val ORG = "合作医疗机构（互联网诊疗资质以实际接入为准）"

    /**
     * Seller of every catalog item except the decoction service fee.
     */
    @Suppress("SpellCheckingInspection")
    private const val PHARMACY = "合作药房（资质以实际接入为准）"

    /**
     * Seller of the decoction service fee only, which keeps that service apart from the
     * pharmacy-sold items.
     */
    @Suppress("SpellCheckingInspection")
    private const val DECOCTION_ORG = "受托代煎机构（资质以实际接入为准）"

    /**
     * Ids skip from 001 to 003, and lookups match on the exact string. feeFen is in fen, so 8000
     * means 80.00 yuan, 6000 means 60.00 and 5000 means 50.00. Only the third doctor has online
     * set to false.
     */
    val doctors: List<Doctor> = listOf(
        Doctor(
            id = "doc-demo-001",
            name = "沈知远",
            org = ORG,
            dept = "中医内科",
            title = "主任医师",
            scope = listOf("不寐（失眠）复诊与随访", "睡眠障碍中医调治", "药后反应随访"),
            schedule = listOf("周二 14:00–17:00", "周四 14:00–17:00", "周六 09:00–12:00"),
            feeFen = 8000,
            rating = 4.9,
            avatarHue = 160,
            online = true,
        ),
        Doctor(
            id = "doc-demo-003",
            name = "顾明澜",
            org = ORG,
            dept = "治未病科",
            title = "副主任医师",
            scope = listOf("不寐/郁证状态中医调理（复诊）", "体质调理随访", "情志相关睡眠问题随访"),
            schedule = listOf("周一 19:00–21:30", "周三 19:00–21:30", "周五 19:00–21:30"),
            feeFen = 6000,
            rating = 4.8,
            avatarHue = 35,
            online = true,
        ),
        Doctor(
            id = "doc-demo-004",
            name = "韩聿修",
            org = ORG,
            dept = "中医内科",
            title = "主治医师",
            scope = listOf("不寐复诊", "脾胃虚弱伴睡眠问题随访"),
            schedule = listOf("周日 09:00–12:00"),
            feeFen = 5000,
            rating = 4.7,
            avatarHue = 265,
            online = false,
        ),
    )

    /**
     * Empty, so anything that reads encounters gets no rows.
     */
    val encounters: List<ClinicalEncounter> = emptyList()

    /**
     * Empty, so prescriptionOf returns null for every id, including the rx-2039 that the safety
     * report refers to.
     */
    val prescriptions: List<Prescription> = emptyList()

    /**
     * Empty list of dispensing jobs.
     */
    val dispensingJobs: List<DispensingJob> = emptyList()

    /**
     * Empty list of decoction jobs.
     */
    val decoctionJobs: List<DecoctionJob> = emptyList()

    /** 合作药房 / 代煎机构的药品与服务目录。 */
    val drugProducts: List<DrugProduct> = listOf(
        DrugProduct(
            id = "drug-01",
            name = "枣仁安神胶囊",
            category = DrugCategory.OTC,
            spec = "0.45g × 20 粒",
            priceFen = 2680,
            seller = PHARMACY,
            stock = 126,
            needsRx = false,
            note = "OTC 中成药，按说明书使用；症状持续请咨询医师。",
        ),
        DrugProduct(
            id = "drug-02",
            name = "归脾丸（浓缩丸）",
            category = DrugCategory.OTC,
            spec = "200 丸/瓶",
            priceFen = 1980,
            seller = PHARMACY,
            stock = 88,
            needsRx = false,
            note = "OTC 中成药；用药 1 周无改善或不适请停药就医。",
        ),
        DrugProduct(
            id = "drug-03",
            name = "酸枣仁配方颗粒",
            category = DrugCategory.Rx,
            spec = "1g 相当于饮片 5g × 14 袋",
            priceFen = 5600,
            seller = PHARMACY,
            stock = 42,
            needsRx = true,
            note = "需有效处方 + 审方通过后购买；颗粒剂按医师开具剂量调配。",
        ),
        DrugProduct(
            id = "drug-04",
            name = "酸枣仁（炒·捣碎）",
            category = DrugCategory.DecoctionPieces,
            spec = "10g/袋 · 统货",
            priceFen = 800,
            seller = PHARMACY,
            stock = 320,
            needsRx = true,
            note = "中药饮片按处方调配，不单方零售。",
        ),
        DrugProduct(
            id = "drug-05",
            name = "百合（干）",
            category = DrugCategory.DecoctionPieces,
            spec = "10g/袋",
            priceFen = 450,
            seller = PHARMACY,
            stock = 260,
            needsRx = true,
            note = "中药饮片按处方调配，不单方零售。",
        ),
        DrugProduct(
            id = "drug-06",
            name = "代煎服务费",
            category = DrugCategory.DecoctionService,
            spec = "按剂计费",
            priceFen = 600,
            seller = DECOCTION_ORG,
            stock = 999,
            needsRx = true,
            note = "依处方、批准工艺与质量协议执行的专业服务，不是普通物流附加项。",
        ),
    )

    /** 用药安全反馈 */
    val safetyReports: List<SafetyReport> = listOf(
        SafetyReport(
            id = "sr-01",
            type = "用药后胃部不适（轻度）",
            occurredAt = "2026-10-10 22:30",
            rxId = "rx-2039",
            description = "服用第 3 剂后约 30 分钟出现胃部不适，未呕吐，次日自行缓解。已建议暂停服药并观察。",
            status = "已转 DrugSafetyCase（专业处理中）",
            caseRef = "DSC-2026-1010-03",
        ),
    )

    /**
     * Scans the list in order and returns the first doctor whose id matches exactly, or null if
     * none does. The ids here are distinct, so at most one doctor can match.
     */
    fun doctorOf(id: String) = doctors.firstOrNull { it.id == id }

    /**
     * Uses the same first-match scan over prescriptions, so it returns a nullable result.
     */
    fun prescriptionOf(id: String) = prescriptions.firstOrNull { it.id == id }
}
