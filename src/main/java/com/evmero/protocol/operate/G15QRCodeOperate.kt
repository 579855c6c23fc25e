/*
 * Sends a G15 QR code to the device: sendQrCode stores the code, buildQrCodeCommand serializes it
 * into one command, and buildQrCodeSendPackets splits that command into MTU-sized frames that are
 * written in order. handler decodes the device's reply, where byte 2 reports failure (0) or
 * success (1) to the listener it receives. qrCode must be set before either build method runs, and
 * sendQrCode sets it before building.
 */
package com.evmero.protocol.operate

import android.os.Handler
import android.os.Looper
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.BaseOperate
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.listener.data.IG15QRCodeSendListener
import com.evmero.protocol.model.G15QRCode
import com.evmero.protocol.shareprence.VpSpGetUtil

/**
 * Describe : G15发送二维码
 */
class G15QRCodeOperate : BaseOperate() {
    private val handler = Handler(Looper.getMainLooper())
    lateinit var qrCode : G15QRCode
    lateinit var mG15QRCodeSendListener: IG15QRCodeSendListener

    override fun handler(value: ByteArray?, listener: IListener?) {
        super.handler(value, listener)
        if (listener != null) {
            mG15QRCodeSendListener = listener as IG15QRCodeSendListener
            if (value != null) {
                when (value[2].toInt()) {
                    0 -> {//二维码发送失败
                        mG15QRCodeSendListener.onG15QRCodeSendFailed()

                    }
                    1 -> {//二维码发送成功
                        mG15QRCodeSendListener.onG15QRCodeSendSuccess()
                    }

                }
            }
        }
    }

    override fun sendQrCode(
        mClient: BluetoothClient?,
        mac: String?,
        response: BleWriteResponse?,
        g15QRCode: G15QRCode
    ) {
        super.sendQrCode(mClient, mac, response, g15QRCode)
        qrCode = g15QRCode
        val qrCodeCmdDatas =buildQrCodeSendPackets()
        // The frames are written in list order, with no wait for a reply between them.
        for (data in qrCodeCmdDatas){
            send(data, mClient, mac, response)
        }
    }


    //control_command; each field block is placed by its declared length
    private fun buildQrCodeCommand():ByteArray{

        // The buffer size comes from getQRCodeCmdByteLength. It must be at least 11 (the 3-byte
        // header plus four tag/length pairs) plus the four field lengths, or the writes below run
        // past the end of the buffer.
        val command = ByteArray(qrCode.getQRCodeCmdByteLength())
        command[0] = Cmd_g15_qrcode.toByte()
        command[1] = 0x01
        command[2] = qrCode.qrType.toByte()

        // Each field is written as a tag byte (0xA1 content, 0xA2 name, 0xA3 group, 0xA4 number),
        // then a one-byte length, then its bytes. toByte keeps only the low 8 bits of each length.
        command[3] = 0xA1.toByte()
        command[4] = qrCode.qrContentByteLength.toByte()
        var index = 5

        for (i in qrCode.qrContentBytes.indices) {
            command[index + i] = qrCode.qrContentBytes[i]
        }
        // index advances by the declared length rather than by the copied array size, so the next
        // tag lands right after the declared space for this field.
        index += qrCode.qrContentByteLength
        command[index++] = 0xA2.toByte()
        command[index++] = qrCode.qrNameByteLength.toByte()
        for (i in qrCode.qrNameBytes.indices) {
            command[index + i] = qrCode.qrNameBytes[i]
        }
        index += qrCode.qrNameByteLength

        command[index++] = 0xA3.toByte()
        command[index++] = qrCode.qrGroupByteLength.toByte()
        for (i in qrCode.qrGroupBytes.indices) {
            command[index + i] = qrCode.qrGroupBytes[i]
        }
        index += qrCode.qrGroupByteLength

        command[index++] = 0xA4.toByte()
        command[index++] = qrCode.qrNumberByteLength.toByte()
        for (i in qrCode.qrNumberBytes.indices) {
            command[index + i] = qrCode.qrNumberBytes[i]
        }
        return command
    }


    private fun buildQrCodeSendPackets(): MutableList<ByteArray> {

        val command = buildQrCodeCommand()

        // The frame size is the stored MTU value, but never less than 20. Two bytes of each frame
        // go to the header, so for example an MTU of 20 leaves 18 payload bytes.
        val mtu = 20.coerceAtLeast(VpSpGetUtil.getVpSpVariInstance(VPOperateManager.mContext).getMtuValue())
        val sendSize = mtu - 2
        // This is ceiling division. For example, a 40-byte command with 18-byte payloads gives
        // 40/18 = 2, plus 1 for the remainder, so 3 frames.
        val sendTimes = if (qrCode.getQRCodeCmdByteLength() % sendSize == 0) {
            qrCode.getQRCodeCmdByteLength() / sendSize
        } else {
            qrCode.getQRCodeCmdByteLength() / sendSize + 1
        }
        val datas = ArrayList<ByteArray>(sendTimes)

        for (i in 0 until sendTimes) {
            val mData = ByteArray(mtu)
            mData[0] = Cmd_g15_qrcode_continue.toByte()
            mData[1] = 0x01
            for (j in 0 until sendSize) {
                val index = i * sendSize + j
                // Positions past the end of the command are zero-filled, so every frame is exactly
                // mtu bytes long. For example, the third frame above carries 4 command bytes
                // followed by 14 zeros.
                if (index < qrCode.getQRCodeCmdByteLength()) {
                    mData[2 + j] = command[index]
                } else {
                    mData[2 + j] = 0
                }
            }
            datas.add(mData)
        }
        return datas
    }

    companion object {
        private const val Cmd_g15_qrcode = 0xA0
        private const val Cmd_g15_qrcode_continue = 0xBB
    }
}
