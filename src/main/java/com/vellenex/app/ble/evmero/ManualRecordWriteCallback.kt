/*
 * Acknowledges a manual-record command write by logging the returned code; the code is not checked
 * and no event is emitted.
 */
package com.vellenex.app.ble.evmero

import com.evmero.protocol.listener.base.IBleWriteResponse

/** 设备端手动记录指令的写入回执：仅记录回执码。 */
internal class ManualRecordWriteCallback(private val adapter: EvmeroAdapter) : IBleWriteResponse {

    override fun onResponse(code: Int) {
        adapter.log("设备端手动记录指令回执 code=$code")
    }
}
