package com.vellenex.app.data.model

/** Spec of a single device capability. */
data class DeviceCapability(
    val name: String = "",
    val derivedKind: DerivedKind = DerivedKind.Measured,
    val unit: String = "",
    val sampling: String = "",
    val collection: CollectionMode? = null,
)
