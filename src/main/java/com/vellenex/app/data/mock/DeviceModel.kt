package com.vellenex.app.data.mock

import com.vellenex.app.data.model.DeviceKind
import com.vellenex.app.data.model.DeviceVendor

/**
 * One wearable device entry. The list fields default to empty.
 */
data class DeviceModel(
    val id: String,
    val vendor: DeviceVendor,
    val kind: DeviceKind,
    val model: String,
    val name: String,
    val sdkVersion: String,
    val firmware: String,
    val status: DeviceStatus,
    val positionNote: String,
    val caps: List<MetricCapability> = emptyList(),
    val rawSignals: List<String> = emptyList(),
    val extras: List<String> = emptyList(),
    val sampling: SamplingRule,
    val ota: OtaInfo,
    val attached: List<AttachedFeature> = emptyList(),
    val redlines: List<String> = emptyList(),
)
