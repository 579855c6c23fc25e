package com.vellenex.app.data.mock

/**
 * A doctor consultation.
 * 就诊单：发起方 / 医生身份、资格核验字段（reason/evidenceRefs/consultationRecord/diagnosisRefs/clinicalPlanRefs）
 * 以及上报的 主诉 / 现病史 / 既往史 / 用药 / 疾病相关问题 / 症状日记 / 疾病分类。
 */
data class ClinicalEncounter(
    val id: String,
    val patientId: String,
    val org: String,
    /** 发起方等级；空 = 未填。 */
    val orgTier: String = "",
    val doctorId: String,
    val eligibility: Eligibility,
    val reason: String,
    val evidenceRefs: List<String>,
    val consultationRecord: String,
    val diagnosisRefs: List<String>,
    val clinicalPlanRefs: List<String>,
    val status: ConsultStatus,
    val signedAt: String?,
    /** 疾病分类 ID；空 = 未填。 */
    val diseaseId: String = "",
    /** 上报时间；空 = 未带。 */
    val submittedAt: String? = null,
    /**
     * 医生身份（姓名 / 科室 / 职称）与上报的就诊单内容。
     * 未带的字段为空/零值。
     */
    val doctorName: String? = null,
    val doctorDept: String? = null,
    val doctorTitle: String? = null,
    val chiefComplaint: String = "",
    val presentIllness: String = "",
    val pastHistory: String = "",
    val medication: String = "",
    val questions: List<String> = emptyList(),
    val symptomDiary: String = "",
)
