package com.vellenex.app.data.tcm

/**
 * 中医诊所目录条目。
 *
 * [licenseStatus] 携带执照验证状态，[practiceScope] 为执业范围。
 * [tier] 默认为 "own_clinic"。
 */
data class TcmClinic(
    val id: String,
    val name: String,
    val city: String,
    val address: String,
    val licenseNo: String,
    /** 执照验证状态。 */
    val licenseStatus: String,
    /** 执业范围。 */
    val practiceScope: List<String>,
    /** 诊所提供的服务。 */
    val services: List<ClinicService>,
    /** 坐诊医生。 */
    val doctors: List<ClinicDoctor>,
    val slots: List<ClinicSlot>,
    val cancellationPolicy: String,
    val infectionControl: String,
    /** 医保 / 商保 / 自费支持；默认仅自费。 */
    val insuranceMedical: Boolean = false,
    val insuranceCommercial: Boolean = false,
    val insuranceSelfPay: Boolean = true,
    /** 在线预约是否开放；null = 未核实。 */
    val bookingOpen: Boolean? = null,
    /** 分层标签，默认 `own_clinic`。 */
    val tier: String = "own_clinic",
    /** 面积（平方米）；未知时为 null。 */
    val areaSqm: Int? = null,
    /** 是否附设关怀店。 */
    val careStore: Boolean = false,
    /** 社区服务标签。 */
    val communityServices: List<String> = emptyList(),
    /** 转诊上级诊所 id；null 表示无。 */
    val referralUpId: String? = null,
)
