/*
 * Callback contract delivering a YM23Pro test status paired with an EYM23ProOptStatus value.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.model.enums.EYM23ProOptStatus
import com.evmero.protocol.model.enums.EYM23ProTestStatus

interface IYM23ProTestStatusListener : IListener {

    fun onYM23ProTestStatusResult(status: EYM23ProOptStatus, testStatus: EYM23ProTestStatus)
}
