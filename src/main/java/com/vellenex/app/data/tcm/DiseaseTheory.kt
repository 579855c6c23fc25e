package com.vellenex.app.data.tcm

/**
 * One condition's theory profile as the registry builds it: its radar cluster, symptom summary,
 * TCM and Western evidence, diet notes, and the fixed per-code severity bumps.
 */
data class DiseaseTheory(
    val categoryId: String,
    val clusterId: RadarCluster,
    val coreDevSummary: String,
    val tcmEvidence: String?,
    val westernMedicineEvidence: String?,
    val dietNotes: String,
    val emptyExemptDisclaimer: String,
    val researchRefs: String,
    val tcmStandardIoTag: String? = null,
    val conditionTriggersLine: String? = null,
    val lowerSmoking: Boolean = false,
    val higherFood: Int = 0,
    val higherPsych: Int = 0,
    val hotAdjust: Boolean = false,
    val qiAdjust: Boolean = false,
) {
    fun withSeverityAdjust(
        lowerSmoking: Boolean,
        higherFood: Int,
        higherPsych: Int,
        hotAdjust: Boolean,
        qiAdjust: Boolean,
    ): DiseaseTheory = copy(
        lowerSmoking = lowerSmoking,
        higherFood = higherFood,
        higherPsych = higherPsych,
        hotAdjust = hotAdjust,
        qiAdjust = qiAdjust,
    )
}
