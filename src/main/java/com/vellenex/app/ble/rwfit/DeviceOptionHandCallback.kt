package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.function.RingWearHandBean
import com.example.blesdk.callback.data.WearHandCallback

class DeviceOptionHandCallback(
    private val right: Boolean,
    private val adapter: RwfitAdapter,
    private val mac: String,
    private val key: String,
) : WearHandCallback {
    override fun onSuccess() =
        adapter.setDeviceOptionOk(mac, key, "佩戴方向已设为${if (right) "右手" else "左手"}")
    override fun onFail(errorCode: Int) = adapter.setDeviceOptionFail(key, errorCode)
    /**
     * The wear-hand result is ignored; only success or failure is reported to the adapter.
     */
    override fun onResult(data: RingWearHandBean?) {}
}
