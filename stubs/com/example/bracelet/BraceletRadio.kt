// Stand-in for the RWFit bracelet's radio: the air between the phone and the bracelet. Under
// Robolectric the host's Bluetooth is Robolectric's shadows, which open a GATT client but have no
// device behind it; this joins a RwfitBracelet to that client through the shadows' own hooks (the
// connection interceptor and discoverable services, reached by reflection because they are not
// Android API): the engine's writes on the RW write characteristic reach the bracelet, and the
// bracelet's frames come back as notifications on the RW notify characteristic. Outside Robolectric
// nothing is joined and the bracelet is not heard.
package com.example.bracelet

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.reflect.Proxy
import java.util.UUID

object BraceletRadio {
    private const val TAG = "BraceletRadio"
    val RW_SERVICE: UUID = UUID.fromString("0000a00a-0000-1000-8000-00805f9b34fb")
    val RW_WRITE: UUID = UUID.fromString("0000b002-0000-1000-8000-00805f9b34fb")
    val RW_NOTIFY: UUID = UUID.fromString("0000b003-0000-1000-8000-00805f9b34fb")
    val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    /** Largest notification the bracelet sends (MTU 185 less the ATT header). */
    private const val NOTIFY_SIZE = 182

    private val main = Handler(Looper.getMainLooper())

    /** The bracelets near the phone; one lies beside it and is switched on. */
    val nearby: MutableList<RwfitBracelet> = mutableListOf(RwfitBracelet())

    /** What a scan hears: the bracelets that are on, each joined to the host's Bluetooth. */
    fun advertising(adapter: BluetoothAdapter): List<RwfitBracelet> =
        nearby.filter { it.poweredOn && join(adapter, it) }

    private fun shadowOf(o: Any): Any? = try {
        Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Any::class.java).invoke(null, o)
    } catch (e: ReflectiveOperationException) {
        null
    } catch (e: LinkageError) {
        null
    }

    private fun call(target: Any, name: String, types: Array<Class<*>>, vararg args: Any?): Any? =
        target.javaClass.getMethod(name, *types).invoke(target, *args)

    /** Joined again at every scan: the host may have made a new device object since. */
    @SuppressLint("MissingPermission")
    private fun join(adapter: BluetoothAdapter, bracelet: RwfitBracelet): Boolean {
        val device = adapter.getRemoteDevice(bracelet.mac)
        val shadow = shadowOf(device) ?: return false
        return try {
            val interceptor = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice\$BluetoothGattConnectionInterceptor")
            val proxy = Proxy.newProxyInstance(interceptor.classLoader, arrayOf(interceptor)) { self, method, args ->
                when (method.name) {
                    "onNewGattConnection" -> { onNewGatt(args!![0] as BluetoothGatt, bracelet); null }
                    "hashCode" -> System.identityHashCode(self)
                    "equals" -> self === args!![0]
                    "toString" -> "BraceletGattInterceptor(${bracelet.mac})"
                    else -> null
                }
            }
            call(shadow, "setGattConnectionInterceptor", arrayOf(interceptor), proxy)
            call(shadow, "setName", arrayOf(String::class.java), bracelet.name)
            true
        } catch (e: ReflectiveOperationException) {
            Log.w(TAG, "cannot join ${bracelet.mac} to the host's Bluetooth: $e")
            false
        }
    }

    /** Runs inside connectGatt: gives the client the bracelet's services and links the two. */
    private fun onNewGatt(gatt: BluetoothGatt, bracelet: RwfitBracelet) {
        val shadow = shadowOf(gatt) ?: return
        val service = BluetoothGattService(RW_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(
            RW_WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        val notify = BluetoothGattCharacteristic(
            RW_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ,
        )
        notify.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
        val client = call(shadow, "getGattCallback", arrayOf()) as BluetoothGattCallback
        call(shadow, "addDiscoverableService", arrayOf(BluetoothGattService::class.java), service)
        call(shadow, "allowCharacteristicNotification", arrayOf(BluetoothGattCharacteristic::class.java), notify)
        val link = Link(gatt, client, notify, bracelet)
        call(shadow, "setGattCallback", arrayOf(BluetoothGattCallback::class.java), link)
        // The bracelet accepts the connection once connectGatt has returned to the engine.
        main.post {
            if (bracelet.poweredOn) {
                bracelet.connected(link)
                call(shadow, "notifyConnection", arrayOf(String::class.java), bracelet.mac)
            }
        }
    }

    /** The bracelet's end of one connection. */
    class Link internal constructor(
        private val gatt: BluetoothGatt,
        private val client: BluetoothGattCallback,
        private val notify: BluetoothGattCharacteristic,
        private val bracelet: RwfitBracelet,
    ) : BluetoothGattCallback() {
        @Volatile
        var up = true
            private set

        /** Sends one frame as notifications of at most NOTIFY_SIZE bytes. */
        @Suppress("DEPRECATION")
        fun notifyFrame(frame: ByteArray, delayMs: Long = 15L) {
            main.postDelayed({
                if (!up) return@postDelayed
                var offset = 0
                while (offset < frame.size) {
                    val end = minOf(frame.size, offset + NOTIFY_SIZE)
                    notify.setValue(frame.copyOfRange(offset, end))
                    client.onCharacteristicChanged(gatt, notify)
                    offset = end
                }
            }, delayMs)
        }

        /** The bracelet drops the link (power off, restart). */
        fun drop() {
            if (!up) return
            shadowOf(gatt)?.let { call(it, "notifyDisconnection", arrayOf(String::class.java), bracelet.mac) }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && up) {
                up = false
                bracelet.disconnected(this)
            }
            client.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = client.onServicesDiscovered(gatt, status)

        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val value = characteristic.value?.copyOf()
            if (up && characteristic.uuid == RW_WRITE && value != null) {
                bracelet.receive(this, value)
            }
            client.onCharacteristicWrite(gatt, characteristic, status)
        }

        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
            client.onCharacteristicChanged(gatt, characteristic)

        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            client.onCharacteristicRead(gatt, characteristic, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            client.onDescriptorWrite(gatt, descriptor, status)

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = client.onMtuChanged(gatt, mtu, status)

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) = client.onReadRemoteRssi(gatt, rssi, status)
    }
}
