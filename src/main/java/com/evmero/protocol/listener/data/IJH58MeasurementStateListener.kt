/*
 * Single callback delivering a JH58 measurement state, possibly null, with its ack value.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.model.enums.EJH58MeasurementState

interface IJH58MeasurementStateListener : IListener {
    fun onMeasurementStateResult(state: EJH58MeasurementState?, ack: Int)
}
