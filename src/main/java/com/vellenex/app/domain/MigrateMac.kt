/*
 * Under recordLock, moves a bound device to a new MAC and repoints the selection if it pointed at
 * the old MAC. It does nothing when the two MACs match ignoring case, the old MAC is unknown, or
 * the new MAC already exists.
 */
package com.vellenex.app.domain

import kotlinx.coroutines.sync.withLock

/**
 * 把本地绑定记录从旧 MAC 迁移到新 MAC，并重映射副表数据。
 */
suspend fun DeviceDomain.migrateMac(oldMac: String, newMac: String): Unit = recordLock.withLock {
    if (oldMac.equals(newMac, ignoreCase = true)) return@withLock
    val dev = _devices.value.find { it.mac.equals(oldMac, true) } ?: return@withLock
    if (_devices.value.any { it.mac.equals(newMac, true) }) return@withLock  // 新 MAC 已是独立设备，不覆盖
    val migrated = dev.copy(mac = newMac)
    // The new bond is saved before the old one is deleted, so a failure in between leaves a
    // duplicate bond rather than none.
    store.saveBond(migrated.toEntity())
    runCatching { store.remapMac(oldMac, newMac) }  // 副表重映射失败时仍继续迁移
    store.deleteBondOnly(oldMac)
    _devices.value = _devices.value.filterNot { it.mac.equals(oldMac, true) } + migrated
    if (_selectedMac.value?.equals(oldMac, true) == true) selectDevice(newMac)
}
