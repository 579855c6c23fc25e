/*
 * Builds a case-insensitive lookup from vendor key to adapter once at construction, then serves it
 * for dispatch and shutdown.
 */
package com.vellenex.app.ble

/**
 * 厂商注册表：持有各厂商 [VendorAdapter] 实现，按厂商标识（小写）分发。
 */
class VendorRegistry(adapters: List<VendorAdapter>) {
    /**
     * Keys are lowercased here and in adapterFor, so "ABC" and "abc" reach the same adapter. When
     * two adapters share a key, associateBy keeps the later one.
     */
    private val byVendor: Map<String, VendorAdapter> = adapters.associateBy { it.vendor.lowercase() }

    /** 按厂商标识取适配器；未注册抛错。 */
    fun adapterFor(vendor: String): VendorAdapter =
        byVendor[vendor.lowercase()] ?: error("未接入的厂商: $vendor（第一期仅 evmero / rwfit）")

    /** 全部已注册厂商标识。 */
    val vendors: Set<String> get() = byVendor.keys

    /** 逐厂商 release。 */
    fun releaseAll() = byVendor.values.forEach(VendorAdapter::release)
}
