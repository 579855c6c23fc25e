package com.vellenex.app.domain

/**
 * 单条样本。
 */
data class SampleEntity(
    val sourceSampleId: String,
    val mac: String,
    val vendor: String,
    val metricCode: String,
    val value: Double,
    val observedAtMillis: Long,
    val receivedAtMillis: Long,
    val origin: String,
    val vendorDerived: Boolean,
    val qualityCode: String,
    val algorithmVersion: String?,
    val extraJson: String?,
    val uploaded: Boolean = false,
    /**
     * 样本所属的 subjectId，默认为 ""。
     */
    val subjectId: String = "",
    /**
     * 样本携带的绑定起始时间，可为 null。
     */
    val boundSinceMillis: Long? = null,
)
