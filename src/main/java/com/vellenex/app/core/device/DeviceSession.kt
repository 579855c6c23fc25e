/*
 * Keeps an in-memory choice of which device the app currently works with. The choice is published
 * as a StateFlow of the device id, and the current device and its model are derived from that id
 * on each read. The candidate list is filtered from MockFixtures again on every access, so every
 * lookup and every select checks against the present fixture list.
 */
package com.vellenex.app.core.device

import com.vellenex.app.data.mock.DeviceModel
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.mock.modelById
import com.vellenex.app.data.model.Device
import com.vellenex.app.data.model.DeviceKind
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 「当前操作设备」会话（纯内存，无持久化）。默认选中首个已绑定的戒指，没有则取首个已绑定设备。
 */
object DeviceSession {

    /** 可作为当前设备选择的设备：已绑定、且非 rdOnly。 */
    val boundDevices: List<Device>
        get() = MockFixtures.devices.filter { it.bound && it.rdOnly != true }

    /**
     * This is evaluated once, when the object is first used. If no device is bound and non-rdOnly,
     * first() throws NoSuchElementException.
     */
    private val defaultId: String =
        boundDevices.firstOrNull { it.kind == DeviceKind.Ring }?.id ?: boundDevices.first().id

    private val _deviceId = MutableStateFlow(defaultId)
    val deviceId: StateFlow<String> = _deviceId.asStateFlow()

    /** 当前选中设备（找不到回退首个已绑定）。 */
    val current: Device
        get() = boundDevices.firstOrNull { it.id == _deviceId.value } ?: boundDevices.first()

    /** 当前设备的型号。 */
    val currentModel: DeviceModel? get() = modelById(current.modelId)

    /** 切换当前设备；非可选设备忽略。 */
    fun select(id: String) {
        // An id outside the candidates leaves the selection unchanged. Reselecting the current id
        // assigns an equal value, and StateFlow does not re-emit it.
        if (boundDevices.any { it.id == id }) _deviceId.value = id
    }
}
