/*
 * Gives the stop request a HealthMeasurementCallback that discards every start, data and finish
 * event, so stopping reports nothing back.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.callback.data.HealthMeasurementCallback
import com.example.blesdk.callback.data.HealthMeasurementResult
import com.example.blesdk.callback.data.HealthRealtimeValue

/** No-op callback used when stopping a one-shot measurement. */
class StopOneShotCallback : HealthMeasurementCallback {
    override fun onStarted() {}
    override fun onData(data: HealthRealtimeValue) {}
    override fun onFinished(result: HealthMeasurementResult) {}
}
