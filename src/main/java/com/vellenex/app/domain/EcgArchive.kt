/*
 * Keeps a capped, newest-first list of finished ECG readings in memory, publishes it as a
 * StateFlow, and mirrors it as JSON in SharedPreferences. attach must run first: until then prefs
 * is null, so nothing is loaded and record and clear change only memory. record compacts each
 * reading's waveform, keeps one reading per epoch second chosen by analysisScore, then saves the
 * whole list.
 */
package com.vellenex.app.domain

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import java.time.Instant
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object EcgArchive {

    private const val PREFS = "vellenex_ecg_archive"
    private const val KEY_RECORDS = "records_v1"
    /**
     * Cap on stored readings, applied both when loading and after each record.
     */
    private const val MAX_RECORDS = 60
    /**
     * Upper bound on waveform samples kept per reading; longer traces are reduced by compacted.
     */
    private const val MAX_WAVE_POINTS = 4000

    private var prefs: SharedPreferences? = null
    /**
     * Instants are written as their ISO-8601 text and read back with Instant.parse.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Instant::class.java, JsonSerializer<Instant> { src, _, _ -> JsonPrimitive(src.toString()) })
        .registerTypeAdapter(Instant::class.java, JsonDeserializer<Instant> { json, _, _ -> Instant.parse(json.asString) })
        .create()

    private val _records = MutableStateFlow<List<EcgReading>>(emptyList())
    val records: StateFlow<List<EcgReading>> = _records.asStateFlow()

    @Synchronized
    fun attach(context: Context) {
        // Only the first call loads; later calls return at once, even with a different context.
        if (prefs != null) return
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val raw = prefs?.getString(KEY_RECORDS, null) ?: return
        val type = TypeToken.getParameterized(List::class.java, EcgReading::class.java).type
        // Unparseable JSON yields null and leaves records empty; the saved order is kept, so take
        // keeps the first 60 entries as stored.
        runCatching<List<EcgReading>?> { gson.fromJson<List<EcgReading>>(raw, type) }
            .getOrNull()
            ?.filter { ecg ->
                // 只保留至少有一项有效指标或非零波形的记录。
                (ecg.aveHeart ?: 0) > 0 ||
                    (ecg.aveQt ?: 0) > 0 ||
                    (ecg.aveHrv ?: 0) > 0 ||
                    (ecg.waveformMv ?: emptyList()).any { abs(it) > 0.001f } ||
                    (ecg.waveformAdc ?: emptyList()).any { it != 0 }
            }
            ?.take(MAX_RECORDS)
            ?.let { _records.value = it }
    }

    fun record(reading: EcgReading) {
        // Unfinished readings are dropped without touching the list or storage.
        if (!reading.finished) return
        val compactReading = compacted(reading)
        val second = compactReading.observedAt.epochSecond
        val existing = _records.value.firstOrNull { it.observedAt.epochSecond == second }
        // 同一秒内新帧不整条替换旧帧，而是留下更完整的分析。
        val newView = if (existing != null && analysisScore(existing) > analysisScore(compactReading)) existing else compactReading
        // All other entries in the same second are removed, so each epoch second appears at most
        // once.
        val merged = (listOf(newView) + _records.value.filterNot { it.observedAt.epochSecond == second })
            .sortedByDescending { it.observedAt }
            .take(MAX_RECORDS)
        _records.value = merged
        persist()
    }

    /** 该条记录有多少项扩展数据（越多越完整）。 */
    private fun analysisScore(r: EcgReading): Int =
        listOf(r.sdnn, r.rmssd, r.qrsTime, r.myocarditisRisk, r.chdRisk, r.angioscleroticRisk, r.pressureIndex, r.fatigueIndex)
            .count { it != null } +
            listOf(r.qrsAmp, r.stMeanAmp).count { it != null } +
            (r.heartSeries?.size ?: 0)

    private fun compacted(reading: EcgReading): EcgReading {
        val originalMv = reading.waveformMv
        var lastFinite = 0f
        // Non-finite samples repeat the last finite value, or 0 before any; for example NaN, 1.0,
        // Infinity, 2.0 becomes 0, 1, 1, 2.
        val finiteMv = originalMv.map { value ->
            if (value.isFinite()) {
                lastFinite = value
                value
            } else {
                lastFinite
            }
        }
        val repaired = reading.copy(waveformMv = finiteMv)
        val baseDecimation = reading.waveformDecimation.coerceAtLeast(1)
        if (repaired.waveformMv.size <= MAX_WAVE_POINTS && repaired.waveformAdc.size <= MAX_WAVE_POINTS) {
            return repaired.copy(waveformDecimation = baseDecimation)
        }

        val mv = repaired.waveformMv
        val adc = repaired.waveformAdc
        // With no millivolt samples, the ADC trace drives the min/max selection.
        val adcOnly = mv.isEmpty()
        val trace = if (adcOnly) adc.map { it.toFloat() } else mv
        if (trace.size < 2) return repaired
        // 每段保留最小值和最大值，以保住波形峰谷。
        val extraStep = ceil(trace.size / (MAX_WAVE_POINTS / 2f)).toInt().coerceAtLeast(1)
        val outputMv = ArrayList<Float>(MAX_WAVE_POINTS)
        val outputAdc = ArrayList<Int>(MAX_WAVE_POINTS)
        var index = 0
        while (index < trace.size) {
            val end = minOf(index + extraStep, trace.size)
            var minIndex = index
            var maxIndex = index
            for (i in index until end) {
                if (trace[i] < trace[minIndex]) minIndex = i
                if (trace[i] > trace[maxIndex]) maxIndex = i
            }
            // Emitting the lower index first keeps samples in time order.
            val first = minOf(minIndex, maxIndex)
            val second = maxOf(minIndex, maxIndex)
            if (!adcOnly) outputMv.add(mv[first])
            // ADC values missing at that index become 0; in ADC-only mode no millivolt values are
            // emitted.
            outputAdc.add(adc.getOrElse(first) { 0 })
            if (second != first) {
                if (!adcOnly) outputMv.add(mv[second])
                outputAdc.add(adc.getOrElse(second) { 0 })
            }
            index = end
        }
        val inputCount = trace.size
        val outputCount = outputAdc.size
        // Decimation scales by how much the trace shrank; base 2, 10,000 inputs and 4,000 outputs
        // give round(10000 * 2 / 4000) = 5.
        val adjustedDecimation = kotlin.math.round(inputCount.toDouble() * baseDecimation / outputCount).toInt().coerceAtLeast(1)
        return repaired.copy(
            waveformMv = outputMv,
            waveformAdc = outputAdc,
            waveformDecimation = adjustedDecimation
        )
    }

    /**
     * Newest reading, since record sorts the list newest first.
     */
    fun latest(): EcgReading? = _records.value.firstOrNull()

    fun clear() {
        _records.value = emptyList()
        // Memory is cleared even before attach; storage is touched only once prefs is set.
        prefs?.edit()?.remove(KEY_RECORDS)?.apply()
    }

    private fun persist() {
        // Serialization or storage errors are swallowed; apply writes asynchronously.
        runCatching {
            prefs?.edit()?.putString(KEY_RECORDS, gson.toJson(_records.value))?.apply()
        }
    }
}
