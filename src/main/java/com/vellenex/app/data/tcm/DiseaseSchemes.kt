/*
 * Builds DiseaseScheme views from TcmDisease records. codeOf and planVersionOf prefer CatalogStore
 * data for the disease id and otherwise fall back to local tables and defaults. Every scheme takes
 * its catalogVersion from CatalogStore.
 */
package com.vellenex.app.data.tcm

import com.vellenex.app.data.catalog.CatalogStore

object DiseaseSchemes {

    /** 按病种 id 指定的固定编码。 */
    private val CODE_OVERRIDES: Map<String, String> = mapOf(
        "cond-504" to "HBP-01",
        "cond-502" to "GLU-01",
        "cond-503" to "UA-01",
        "cond-501" to "SLP-01",
        "cond-628" to "NOD-01",
    )

    /** 其余病种：按类别取编码前缀 + 类别内序号。 */
    private val CATEGORY_CODE: Map<String, String> = mapOf(
        "代谢内分泌" to "MET",
        "心脑血管" to "CVD",
        "呼吸耳鼻喉" to "ENT",
        "消化肝胆" to "GIT",
        "妇科生殖" to "GYN",
        "骨关节运动" to "MSK",
        "皮肤" to "DER",
        "神经精神睡眠" to "NEU",
        "泌尿男科" to "URO",
        "眼耳口" to "EYE",
        "免疫血液" to "IMM",
        "老年康复" to "GER",
    )

    /**
     * Keeps the text before a full-width "（" and then before " / ", so "高血压（原发性） / X" gives "高血压";
     * a blank result falls back to the whole name.
     */
    fun shortNameOf(name: String): String =
        name.substringBefore("（").substringBefore(" / ").trim().ifBlank { name }

    fun codeOf(disease: TcmDisease): String {
        // CatalogStore 的编码优先；没有则查 id 覆盖表，再退回类别前缀。
        val real = CatalogStore.diseaseOf(disease.id)?.code
        if (!real.isNullOrBlank()) return real
        CODE_OVERRIDES[disease.id]?.let { return it }
        // Unknown categories use the prefix CHR.
        val prefix = CATEGORY_CODE[disease.category].orEmpty().ifEmpty { "CHR" }
        val siblings = TcmCatalog.diseases.filter { it.category == disease.category }
        // The ordinal is the 1-based position among TcmCatalog.diseases of the same category,
        // padded to two digits, so third in 皮肤 gives DER-03; a disease missing from that list gets
        // -1 + 1 = 0, which is raised to 1.
        val ordinal = (siblings.indexOfFirst { it.id == disease.id } + 1).coerceAtLeast(1)
        return "$prefix-${ordinal.toString().padStart(2, '0')}"
    }

    /**
     * A missing or blank plan version from CatalogStore becomes "1.0".
     */
    fun planVersionOf(disease: TcmDisease): String =
        CatalogStore.diseaseOf(disease.id)?.planVersion.orEmpty().ifBlank { "1.0" }

    /**
     * Any unlisted status maps to 状态待同步 instead of failing.
     */
    fun statusLabelOf(status: String): String = when (status) {
        "published" -> "已审核"
        "in_review" -> "审核中"
        "draft" -> "筹备中"
        "suspended" -> "暂停"
        else -> "状态待同步"
    }

    /** 证据缺口：目前直接回显病种声明的最小证据集。 */
    fun missingOf(disease: TcmDisease): List<String> = disease.evidenceMinSet

    fun of(disease: TcmDisease): DiseaseScheme = DiseaseScheme(
        id = disease.id,
        code = codeOf(disease),
        name = disease.name,
        shortName = shortNameOf(disease.name),
        category = disease.category,
        tier = disease.tier,
        statusLabel = statusLabelOf(disease.status),
        planVersion = planVersionOf(disease),
        catalogVersion = CatalogStore.catalogVersionLabel,
        evidenceMinSet = disease.evidenceMinSet,
        missing = missingOf(disease),
    )
}
