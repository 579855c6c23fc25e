/*
 * Callbacks for an active measurement: its state with an ack value, its total duration in seconds,
 * and incoming PPG raw data.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.model.datas.PPGRawData
import com.evmero.protocol.model.enums.EJH58MeasurementState

interface IActiveMeasurementDataListener : IListener {
    fun onMeasurementStateResult(state: EJH58MeasurementState?, ack: Int)

    fun onActiveMeasurementDataStart(totalSeconds: Int)

    fun onActiveMeasurementDataReceived(ppgRawData: PPGRawData?)
}
