package com.vellenex.app.ui

import com.vellenex.app.data.model.DeviceKind

/** A discoverable device with its descriptive details. */
data class Discoverable(
    val id: String,
    val kind: DeviceKind,
    val kindLabel: String,
    val model: String,
    val vendorLabel: String,
    val name: String,
    val modelId: String,
    val battery: Int,
    val capabilities: List<String>,
    val firmware: String,
    val sdkVersion: String,
    val scopeNote: String,
)
