/*
 * Runs a fatigue measurement over BLE: startFatigue stores the listener and writes a 20-byte start
 * frame, stopFatigue writes the matching stop frame, and handler turns each device frame carrying
 * the fatigue code into a FatigueData for that listener. Every outcome goes through the single
 * onFatigueDataListener callback and is told apart by deviceState: a reading, busy, low charge,
 * failed wear check or stop. A new FatigueData is built for each frame, so fields a given status
 * does not set keep the values FatigueData's constructor gives them.
 */
package com.evmero.protocol.operate

import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.BaseOperate
import com.evmero.protocol.listener.data.IFatigueDataListener
import com.evmero.protocol.model.datas.FatigueData
import com.evmero.protocol.model.enums.EDeviceStatus
import com.evmero.protocol.util.ByteUtil
import com.evmero.protocol.util.LogUtil

/**
 * @description:fatigue
 */
class FatigueOperate : BaseOperate() {
    private var fatigueListener: IFatigueDataListener? = null

    override fun handler(data: ByteArray) {
        super.handler(data)
        LogUtil.log("-疲劳度测量-", "收到数据: " + ByteUtil.bytesToString(data))
        if (data[1] == Code_device_fatigue_detect.toByte()) {
            var fatigueData =FatigueData()

            when (data[2].toInt()) {

                //start
                1 -> {
                    // Byte 3 selects the sub-case. Case 0 carries a reading in bytes 4 and 5, so
                    // such frames need at least six bytes; values other than 0 to 4 produce no
                    // callback.
                    when (data[3].toInt() and 0xff) {
                        //free
                        0 -> {
                            val progress = data[4].toInt() and 0xff
                            val value = data[5].toInt() and 0xff

                            // Progress 100 marks the measurement as done. For example,
                            // progress=100 gives FINISH, while progress=40 gives FREE together
                            // with the partial value.
                            fatigueData.deviceState=if(progress==100)
                                EDeviceStatus.FINISH
                            else
                                EDeviceStatus.FREE
                            fatigueData.value=value
                            fatigueData.progress=progress

                            fatigueListener?.onFatigueDataListener(fatigueData)
                        }
                        //busy
                        1,3 -> {
                            fatigueData.deviceState=EDeviceStatus.BUSY
                            fatigueListener?.onFatigueDataListener(fatigueData)
                        }
                        //low_power
                        2 -> {
                            fatigueData.deviceState=EDeviceStatus.CHARG_LOW
                            fatigueListener?.onFatigueDataListener(fatigueData)

                        }
                        //unpass_wear
                        4 -> {
                            fatigueData.deviceState=EDeviceStatus.UNPASS_WEAR
                            fatigueListener?.onFatigueDataListener(fatigueData)
                        }


                    }

                }

                //stop
                2 -> {
                    // A stop frame from the device is reported as FINISH, with value and progress
                    // left unset.
                    fatigueData.deviceState=EDeviceStatus.FINISH
                    fatigueListener?.onFatigueDataListener(fatigueData)
                }

            }

        }
    }

    override fun startFatigue(
        client: BluetoothClient,
        mac: String,
        bleWriteResponse: BleWriteResponse,
        detectListener: IFatigueDataListener
    ) {
        super.startFatigue(client, mac, bleWriteResponse, detectListener)
        fatigueListener = detectListener

        // The frame holds the command in byte 0, the fatigue code in byte 1 and the start flag in
        // byte 2; the other 17 bytes stay zero.
        val data = ByteArray(20)
        data[0] = Cmd_detect.toByte()
        data[1] = Code_device_fatigue_detect.toByte()
        data[2] = Code_device_detect_start.toByte()
        super.send(data, client, mac, bleWriteResponse)
    }

    override fun stopFatigue(
        client: BluetoothClient,
        mac: String,
        bleWriteResponse: BleWriteResponse
    ) {
        super.stopFatigue(client, mac, bleWriteResponse)
        fatigueListener = fatigueListener

        val data = ByteArray(20)
        data[0] = Cmd_detect.toByte()
        data[1] = Code_device_fatigue_detect.toByte()
        data[2] = Code_device_detect_stop.toByte()
        super.send(data, client, mac, bleWriteResponse)
    }

    companion object {
        private const val Code_device_detect_start = 0x01
        private const val Code_device_detect_stop = 0x02
        private const val Cmd_detect = 0x89
        private const val Code_device_fatigue_detect = 0x0a
    }

}
