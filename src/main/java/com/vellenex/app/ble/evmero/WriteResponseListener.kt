/*
 * Write-response handler that accepts and ignores every write status code.
 */
package com.vellenex.app.ble.evmero

import com.evmero.protocol.listener.base.IBleWriteResponse

/** 写特征回调占位，忽略回执码。 */
internal class WriteResponseListener : IBleWriteResponse {
    override fun onResponse(code: Int) {}
}
