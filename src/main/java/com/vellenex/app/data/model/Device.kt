package com.vellenex.app.data.model

/** A device bound to the user. */
data class Device(
    val id: String = "",
    val kind: DeviceKind = DeviceKind.Bracelet,
    val model: String = "",
    val vendor: DeviceVendor = DeviceVendor.RWFit,
    val name: String = "",
    val bound: Boolean = false,
    val boundSince: String? = null,
    val battery: Int = 0,
    val lastSyncAt: String? = null,
    val capabilities: List<String> = emptyList(),
    val capabilitySpecs: List<DeviceCapability>? = null,
    val sdkVersion: String? = null,
    val rdOnly: Boolean? = null,
    val modelId: String? = null,
    val platforms: List<Platform>? = null,
    val iosDegradeNote: String? = null,
    val connectionStatus: ConnectionStatus? = null,
    val lastValidAt: String? = null,
)
