package com.vellenex.app.data.tcm

object TcmCatalog {

    /**
     * Ids outside the four mapped conditions, and null, are returned as given.
     */
    fun pathwayOfDisease(diseaseId: String?): String? = when (diseaseId) {
        "cond-504" -> "hypertension"
        "cond-502" -> "glucose"
        "cond-503" -> "uric_acid"
        "cond-501" -> "sleep"
        else -> diseaseId
    }

    /**
     * Inverse of pathwayOfDisease for the four named pathways; an empty id becomes null, other ids
     * pass through unchanged.
     */
    fun diseaseOfPathway(pathwayId: String?): String? = when (pathwayId) {
        "hypertension" -> "cond-504"
        "glucose" -> "cond-502"
        "uric_acid" -> "cond-503"
        "sleep" -> "cond-501"
        "" -> null
        else -> pathwayId
    }

    /**
     * Diseases without a legacy id are skipped; if two share one, toMap keeps the later disease.
     */
    fun getLegacyPathwayMap(): Map<String, String> =
        getDiseases().mapNotNull { disease -> disease.legacyPathwayId?.let { it to disease.id } }.toMap()

    // ── SKU ─────────────────────────────────────────────────
    val skus: List<TcmSku>
        get() = if (getSkuChannelOverride().isEmpty()) baseSkus
        else baseSkus.map { s -> getSkuChannelOverride()[s.id]?.let { s.copy(channel = it) } ?: s }
    val skusById: Map<String, TcmSku> get() = skus.associateBy { it.id }
    fun getSkuCategories(): Map<String, Set<String>> = skuCategories

    // ── Formula ─────────────────────────────────────────────────
    val formulas: List<TcmFormula>
        get() = if (getFormulaStatusOverride().isEmpty()) baseFormulas
        else baseFormulas.map { f -> getFormulaStatusOverride()[f.id]?.let { f.copy(status = it) } ?: f }
    val formulasById: Map<String, TcmFormula> get() = formulas.associateBy { it.id }
    fun getFormulaRefsByCategory(): Map<String, List<String>> = formulaRefsByCategory
    /**
     * An unknown category yields an empty list, and refs with no matching formula are dropped.
     */
    fun formulasForCategory(category: String): List<TcmFormula> =
        formulaRefsByCategory[category].orEmpty().mapNotNull { formulasById[it] }
    /**
     * For example, ("cond-502", "basic") gives "cat-cond-502-basic".
     */
    fun catalogTierId(diseaseId: String, key: String) = "cat-$diseaseId-$key"

    // ── 套餐目录 ──────────────────────────
    val curatedPackageDiseaseIds: Set<String> = curatedPackageRefs.keys
    val packageRefsByDisease: Map<String, List<String>>

    // ── Clinic ───────────────────────────────────────────
    private val baseClinics: List<TcmClinic>

    // Default disease refs for a clinic service that has none, by service name.
    private fun serviceDiseaseRefs(name: String): List<String> = when (name) {
        "正骨手法（超范围示例）" -> listOf("cond-650", "cond-651")
        "拔罐" -> listOf("cond-621", "cond-659", "cond-660")
        "中医内科问诊" -> listOf("cond-501", "cond-601", "cond-631")
        "中药熏蒸" -> listOf("cond-650", "cond-653", "cond-654")
        "康复评估与训练" -> listOf("cond-617", "cond-693", "cond-694")
        "推拿治疗" -> listOf("cond-501", "cond-650", "cond-652")
        "穴位贴敷" -> listOf("cond-621", "cond-625", "cond-688")
        "艾灸调理" -> listOf("cond-631", "cond-642", "cond-643")
        "针灸治疗" -> listOf("cond-650", "cond-651", "cond-618")
        else -> emptyList()
    }

    val clinics: List<TcmClinic>
        get() {
            val base = if (getClinicOverride().isEmpty()) baseClinics
            else baseClinics.map { c ->
                val o = getClinicOverride()[c.id]
                // Null fields in an override keep the clinic's own value.
                if (o != null) c.copy(
                    licenseStatus = o.licenseStatus ?: c.licenseStatus,
                    bookingOpen = o.bookable ?: c.bookingOpen
                ) else c
            }
            // Runs after overrides; services with no refs get defaults by name, and unknown names
            // stay empty.
            return base.map { c ->
                c.copy(services = c.services.map { s ->
                    if (s.diseaseRefs.isEmpty()) s.copy(diseaseRefs = serviceDiseaseRefs(s.name)) else s
                })
            }
        }
    /**
     * Rebuilt from clinics on every read, so overrides show up immediately.
     */
    val clinicsById: Map<String, TcmClinic> get() = clinics.associateBy { it.id }
    /**
     * An explicit bookingOpen always wins; without it, only a licenseStatus of "valid" counts as
     * bookable.
     */
    fun clinicBookable(clinic: TcmClinic): Boolean =
        clinic.bookingOpen ?: (clinic.licenseStatus == "valid")

    // ── 运营台覆盖层 ─────────────────────────
    private data class ClinicOpsOverride(val licenseStatus: String? = null, val bookable: Boolean? = null)

}
