package com.vellenex.app.data.tcm

// Lookup tables that map TCM categories and curated condition ids to their formula,
// package and catalog references.
object TcmCatalog {

    /**
     * Keys must match category strings exactly, since map lookups are exact and an unknown
     * category finds nothing. Every category lists four refs, and one ref may be shared by several
     * categories.
     */
    private val formulaRefsByCategory: Map<String, List<String>> = mapOf(
        "代谢内分泌" to listOf("F-FOOD-01", "F-FOOD-05", "F-ROUTINE-02", "F-ACU-01"),
        "心脑血管" to listOf("F-FOOD-04", "F-EXT-01", "F-ROUTINE-02", "F-ACU-03"),
        "呼吸耳鼻喉" to listOf("F-FOOD-03", "F-EXT-04", "F-ACU-05", "F-ROUTINE-03"),
        "消化肝胆" to listOf("F-FOOD-01", "F-FOOD-03", "F-ROUTINE-02", "F-ACU-01"),
        "妇科生殖" to listOf("F-FOOD-01", "F-EXT-02", "F-ACU-02", "F-ROUTINE-04"),
        "骨关节运动" to listOf("F-EXT-02", "F-ROUTINE-05", "F-ACU-01", "F-ACU-02"),
        "皮肤" to listOf("F-FOOD-02", "F-FOOD-04", "F-ROUTINE-03", "F-ACU-04"),
        "神经精神睡眠" to listOf("F-FOOD-02", "F-ROUTINE-01", "F-ROUTINE-03", "F-ACU-03"),
        "泌尿男科" to listOf("F-FOOD-05", "F-ROUTINE-02", "F-ACU-02", "F-ACU-01"),
        "眼耳口" to listOf("F-FOOD-04", "F-EXT-03", "F-EXT-05", "F-ACU-05"),
        "免疫血液" to listOf("F-FOOD-01", "F-FOOD-05", "F-ROUTINE-04", "F-ACU-01"),
        "老年康复" to listOf("F-FOOD-01", "F-ROUTINE-02", "F-ROUTINE-05", "F-ACU-01"),
    )

    // Package and catalog references for the curated condition ids.
    private val curatedPackageRefs: Map<String, List<String>> = mapOf(
        "cond-501" to listOf("pkg-sleep-lite", "pkg-sleep-core", "pkg-sleep-full"),
        "cond-502" to listOf("pkg-glu-lite", "pkg-glu-core"),
        "cond-503" to listOf("pkg-ua-lite", "pkg-ua-core"),
        "cond-504" to listOf("pkg-htn-lite", "pkg-htn-core"),
        "cond-604" to listOf("cat-lipids-lite", "cat-lipids-core"),
        "cond-621" to listOf("cat-rhinitis-lite", "cat-rhinitis-core"),
    )

    /**
     * Derived from the map's keys, so adding a condition there adds it here too. That includes the
     * ids whose refs start with "cat-".
     */
    private val curatedPackageDiseaseIds: Set<String> = curatedPackageRefs.keys

}
