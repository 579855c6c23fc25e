/*
 * Holds one ECG reading as an immutable value, with a waveform and timestamp required and every
 * other field optional.
 */
package com.vellenex.app.domain

import java.time.Instant

/**
 * Only waveformAdc and observedAt lack defaults, so a reading can be built from those two alone,
 * with the rest starting null, empty, 1, 0 or false. As a data class, equality and copy span every
 * field.
 */
data class EcgReading(
    val waveformAdc: List<Int>,
    val waveformMv: List<Float> = emptyList(),
    val waveformDecimation: Int = 1,
    val drawFrequency: Int? = null,
    val ecgType: Int? = null,
    val diseaseResult: List<Int> = emptyList(),
    val diseaseRisk: Int? = null,
    val aveHeart: Int? = null,
    val aveHrv: Int? = null,
    val aveRespRate: Int? = null,
    val aveQt: Int? = null,
    val durationSec: Int? = null,
    val sampleFrequency: Int? = null,
    val leadSign: Int? = null,
    val heartSeries: List<Int>? = null,
    val hrvSeries: List<Int>? = null,
    val qtSeries: List<Int>? = null,
    val sdnn: Int? = null,
    val rmssd: Int? = null,
    val qrsAmp: Float? = null,
    val qrsTime: Int? = null,
    val stMeanAmp: Float? = null,
    val qrsDirection: Int? = null,
    val myocarditisRisk: Int? = null,
    val chdRisk: Int? = null,
    val angioscleroticRisk: Int? = null,
    val pressureIndex: Int? = null,
    val fatigueIndex: Int? = null,
    val success: Boolean? = null,
    val progress: Int = 0,
    val finished: Boolean = false,
    val observedAt: Instant,
)
