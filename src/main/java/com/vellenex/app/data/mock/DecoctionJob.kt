package com.vellenex.app.data.mock

/** 煎药 / 委托生产闭环数据 */
data class DecoctionJob(
    val id: String,
    val rxId: String,
    val patientCode: String,
    val entrustOrg: String,
    val qualityProtocol: String,
    val doses: Int,
    val specialReq: String,
    val deviceProcessVersion: String,
    val operator: String,
    val reviewer: String,
    val packageCount: Int,
    val storageCondition: String,
    val abnormal: String?,
    val releaseStatus: ReleaseStatus,
)
