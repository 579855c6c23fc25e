/*
 * Builds and decodes find-phone and find-device frames, each sent with the same command byte in
 * position 0 and a sub-code in position 1. handler routes an incoming frame by its second byte:
 * the phone codes go to an IFindPhonelistener, and everything else goes to an IFindDevicelistener,
 * for which byte 2 is a state from 0 to 3. The listener is cast with as?, so a listener of the
 * other kind receives nothing.
 */
package com.evmero.protocol.operate

import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.BaseOperate
import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.listener.data.IFindDevicelistener
import com.evmero.protocol.listener.data.IFindPhonelistener

class FindOperate : BaseOperate() {

    private var findDeviceCode = Code_device_find.toByte()
    private var findedDeviceCode = Code_device_find_ed.toByte()

    private fun handleFindDevice(value: ByteArray?, listener: IFindDevicelistener) {
        if (value != null && value.size > 3) {
            val cmdType = value[1].toInt()
            // Only the find and found codes reach the state mapping, and the frame must be longer
            // than three bytes so that index 2 can be read.
            if (cmdType == Code_device_find || cmdType == Code_device_find_ed) {
                notifyFindDeviceState(value, listener)
            }
        }
    }


    fun buildFindCommand(typeValue: Byte): ByteArray {
        val data = ByteArray(20)
        data[0] = Cmd_find.toByte()
        data[1] = typeValue
        return data
    }

    /**
     * Byte 2 maps as follows: 0 to unsupported, 1 to finding, 2 to found and 3 to not found; any
     * other value produces no callback.
     */
    private fun notifyFindDeviceState(value: ByteArray, listener: IFindDevicelistener) {
        val findDeviceState = value[2].toInt()
        if (findDeviceState == 0) {
            listener.unSupportFindDeviceByPhone()
        } else if (findDeviceState == 1) {
            listener.findingDevice()
        } else if (findDeviceState == 2) {
            listener.findedDevice()
        } else if (findDeviceState == 3) {
            listener.unFindDevice()
        }
    }

    fun isFindPhone(value: ByteArray?): Boolean {
        // Returns true when the second byte is 0 and the frame is longer than two bytes.
        return value != null && (value[1].toInt() == 0) and (value.size > 2)
    }

    override fun handler(value: ByteArray?, listener: IListener) {
        super.handler(value)
        if (value != null) {
            // The cyphone code is checked first, so a frame whose second byte is 2 is never
            // treated as find-phone or passed to the device listener.
            if (value[1].toInt() == Code_cyphone) {
                (listener as? IFindPhonelistener)?.deviceFindingCYPhone()
            } else if (isFindPhone(value)) {
                (listener as? IFindPhonelistener)?.findPhone()
            } else {
                (listener as? IFindDevicelistener)?.let {
                    handleFindDevice(value, it)
                }
            }
        }
    }

    override fun startFindPhone(
            mClient: BluetoothClient?,
            mac: String?,
            response: BleWriteResponse?
    ) {
        super.startFindPhone(mClient, mac, response)
        val data = ByteArray(20)
        data[0] = Cmd_find.toByte()
        data[1] = Code_cyphone.toByte()
        super.send(data, mClient, mac, response)
    }

    override fun findDevice(
            mClient: BluetoothClient?,
            mac: String?,
            response: BleWriteResponse?,
            type: Int
    ) {
        super.findDevice(mClient, mac, response, type)

        // Type 1 sends the find code and type 2 sends the found code; any other type sends a
        // 20-byte frame in which every byte is zero.
        val data = when (type) {
            1 -> buildFindCommand(findDeviceCode)
            2 -> buildFindCommand(findedDeviceCode)
            else -> ByteArray(20)
        }

        super.send(data, mClient, mac, response)
    }

    companion object {
        private const val Code_cyphone = 0x02
        private const val Code_device_find = 0x0a
        private const val Code_device_find_ed = 0x0b
        private const val Cmd_find = 0xb5
    }
}
