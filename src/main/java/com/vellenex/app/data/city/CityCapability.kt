package com.vellenex.app.data.city

/**
 * Per-city capability keys. An [OpenCity] lists which of these it unlocks.
 */
object CityCapability {
    /**
     * Capabilities are plain strings that OpenCityStore.open matches exactly, so a key absent from
     * every city is never open.
     */
    const val RING_STEADY = "ring_steady"      // 戒指稳态 — unlocked in every city
    const val PACKAGES_BROWSE = "packages_browse"  // 服务包 browse
    const val CLINIC_FULFILL = "clinic_fulfill"    // clinic-package in-person fulfilment

    const val PHARMACY_NET = "pharmacy_net"    // 入网药店 directory
    const val HERBAL_TEA = "herbal_tea"        // 凉茶 / 草本 service
    const val TEACHING = "teaching"            // 养生个案教学
    const val INTL_CLINIC = "intl_clinic"      // 国际联诊
}
