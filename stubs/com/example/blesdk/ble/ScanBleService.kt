// Stand-in for the RWFit SDK's scanner com.example.blesdk.ble.ScanBleService (not served), written
// from RwfitAdapter's calls. It listens on the radio (com.example.bracelet.BraceletRadio, the
// stand-in for the air) for a scan window and reports each bracelet heard.
package com.example.blesdk.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.example.blesdk.ble.bean.BleDevice
import com.example.blesdk.callback.ScanDeviceCallback
import com.example.bracelet.BraceletRadio

class ScanBleService private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var adapter: BluetoothAdapter? = null
    private var callback: ScanDeviceCallback? = null
    private var scanning = false

    fun initBle(context: Context) {
        if (adapter == null) {
            adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        }
    }

    fun registerScanBleCallback(callback: ScanDeviceCallback) {
        this.callback = callback
    }

    /**
     * rwOnly keeps the devices that advertise the RW service (every RWFit bracelet does);
     * nameFilter, when given, keeps the names that contain it.
     */
    fun startScan(rwOnly: Boolean, nameFilter: String?) {
        val a = adapter
        if (a == null) {
            callback?.onError(ERROR_NO_ADAPTER, null)
            return
        }
        val enabled = try {
            a.isEnabled
        } catch (e: SecurityException) {
            callback?.onError(ERROR_PERMISSION, e)
            return
        }
        if (!enabled) {
            callback?.onError(ERROR_BLUETOOTH_OFF, null)
            return
        }
        stopScan()
        scanning = true
        handler.postDelayed({
            if (!scanning) return@postDelayed
            BraceletRadio.advertising(a)
                .filter { nameFilter.isNullOrEmpty() || it.name.contains(nameFilter, ignoreCase = true) }
                .forEach { b -> callback?.onScanDevice(BleDevice(b.mac, b.name, b.rssi, b.model)) }
        }, FIRST_RESULT_MS)
        handler.postDelayed({ finish() }, SCAN_WINDOW_MS)
    }

    fun stopScan() {
        handler.removeCallbacksAndMessages(null)
        scanning = false
    }

    private fun finish() {
        if (!scanning) return
        scanning = false
        callback?.onScanFinish()
    }

    companion object {
        const val ERROR_NO_ADAPTER = 1
        const val ERROR_BLUETOOTH_OFF = 2
        const val ERROR_PERMISSION = 3
        private const val FIRST_RESULT_MS = 300L
        private const val SCAN_WINDOW_MS = 10_000L

        private val service = ScanBleService()

        @JvmStatic
        fun getService(): ScanBleService = service
    }
}
