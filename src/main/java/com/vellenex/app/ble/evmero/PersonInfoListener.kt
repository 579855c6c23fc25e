/*
 * Settles the queued person-info sync with success only when the device reports OPRATE_SUCCESS;
 * any other status fails.
 */
package com.vellenex.app.ble.evmero

import com.evmero.protocol.listener.data.IPersonInfoDataListener
import com.evmero.protocol.model.enums.EOprateStauts

/** 个人信息同步回执侦听：OPRATE_SUCCESS 视为成功。 */
internal class PersonInfoListener(private val done: (Boolean) -> Unit) : IPersonInfoDataListener {
    override fun OnPersoninfoDataChange(status: EOprateStauts) {
        done(status == EOprateStauts.OPRATE_SUCCESS)
    }
}
