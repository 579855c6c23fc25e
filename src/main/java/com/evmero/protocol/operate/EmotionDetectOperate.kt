/*
 * Runs an emotion measurement over BLE: start and stop each write a 20-byte frame tagged with the
 * detect command and the emotion code, and handler decodes the frames the device sends back.
 * startEmotionDetect stores the listener that handler reports to, so results reach a listener only
 * after a start call. In an incoming frame, byte 2 selects start (1) or stop (2), and for start,
 * byte 3 selects either a result or a failure reason.
 */
package com.evmero.protocol.operate

import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.BaseOperate
import com.evmero.protocol.listener.data.IEmotionDetectListener
import com.evmero.protocol.model.enums.EmotionDetectState
import com.evmero.protocol.util.ByteUtil
import com.evmero.protocol.util.LogUtil

/**
 * @description:emotion
 */
class EmotionDetectOperate : BaseOperate() {
    private var emotionListener: IEmotionDetectListener? = null

    override fun handler(data: ByteArray) {
        super.handler(data)
        LogUtil.log("-情绪测量-", "收到数据: " + ByteUtil.bytesToString(data))
        // Only frames whose second byte equals the emotion code are decoded; any other frame is
        // only logged. A result frame must carry at least six bytes so that index 5 exists.
        if (data[1] == Code_device_emotion_detect.toByte()) {
            when (data[2].toInt()) {

                //start
                1 -> {
                    when (data[3].toInt() and 0xff) {
                        //result
                        0 -> {
                            // Both bytes are masked with 0xff so values above 127 come out
                            // positive. For example, byte 0xC8 gives 200 rather than -56.
                            val progress = data[4].toInt() and 0xff
                            val value = data[5].toInt() and 0xff
                            emotionListener?.onEmotionDetect(progress, value)
                        }
                        //busy
                        1 -> {
                            emotionListener?.onDetectFailed(EmotionDetectState.BUSY)
                        }
                        //low_power
                        2 -> {
                            emotionListener?.onDetectFailed(EmotionDetectState.LOW_POWER)

                        }
                        //busy
                        3 -> {
                            // Status 3 is reported the same way as status 1, as BUSY; status
                            // values above 4 produce no callback.
                            emotionListener?.onDetectFailed(EmotionDetectState.BUSY)

                        }
                        //wear_off
                        4 -> {
                            emotionListener?.onDetectFailed(EmotionDetectState.WEAR_OFF)
                        }


                    }

                }

                //stop
                2 -> {
                    emotionListener?.onDetectStop()
                }

            }

        }
    }

    override fun startEmotionDetect(
        client: BluetoothClient,
        mac: String,
        bleWriteResponse: BleWriteResponse,
        detectListener: IEmotionDetectListener
    ) {
        super.startEmotionDetect(client, mac, bleWriteResponse, detectListener)
        emotionListener = detectListener

        // Only bytes 0 to 2 are set; the remaining 17 bytes stay zero as padding to the fixed
        // 20-byte frame.
        val data = ByteArray(20)
        data[0] = Cmd_detect.toByte()
        data[1] = Code_device_emotion_detect.toByte()
        data[2] = Code_device_detect_start.toByte()
        super.send(data, client, mac, bleWriteResponse)
    }

    override fun stopEmotionDetect(
        client: BluetoothClient,
        mac: String,
        bleWriteResponse: BleWriteResponse
    ) {
        super.stopEmotionDetect(client, mac, bleWriteResponse)

        val data = ByteArray(20)
        data[0] = Cmd_detect.toByte()
        data[1] = Code_device_emotion_detect.toByte()
        data[2] = Code_device_detect_stop.toByte()
        super.send(data, client, mac, bleWriteResponse)
    }

    companion object {
        private const val Code_device_detect_start = 0x01
        private const val Code_device_detect_stop = 0x02
        private const val Cmd_detect = 0x89
        private const val Code_device_emotion_detect = 0x09
    }

}
