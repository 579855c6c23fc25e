package com.vellenex.app.domain

import java.time.Instant

/** A device with its bind state and capabilities. */
data class DeviceRecord(
    val deviceId: String?,
    val mac: String,
    val name: String,
    val vendor: String,
    val model: String?,
    val firmware: String?,
    val sdkVersion: String,
    val serialNo: String?,
    val state: BindState,
    val boundSince: Instant?,
    val lastSyncAt: Instant?,
    val batteryPercent: Int? = null,
    val capabilities: List<CapabilitySpec> = emptyList(),
)
