/*
 * Callback contract for QH15 safety protection: one method reports the acknowledgement of a set
 * request, the other reports each switch change with a time value.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.model.enums.EQH15SetProtectionFuncAckState

interface IQH15SafetyProtectionListener : IListener {

    fun onQH15SafetyProtectionSetResult(qh15SetProtectionFuncAckState: EQH15SetProtectionFuncAckState)

    fun onQH15SafetyProtectionStateChanged(swicth: Boolean, time: Long)
}
