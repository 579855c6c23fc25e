package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.vellenex.app.domain.SleepSegment
import com.google.gson.Gson
import com.evmero.protocol.model.datas.OriginData3
import com.evmero.protocol.model.datas.OriginHalfHourData
import com.evmero.protocol.model.datas.TimeData
import com.evmero.protocol.model.enums.ESex
import java.time.Instant
import java.util.Locale

// Turns the vendor's sleep lines, vital-sign records and step records into app samples and
// sleep segments, and holds a few small parsing and unit helpers.
class EvmeroAdapter(
    private val gson: Gson,
) : VendorAdapter {

    data class PersonInfo(
        val sex: ESex,
        val height: Int,
        val weight: Int,
        val age: Int,
        val stepGoal: Int,
    )

    /**
     * Decodes a Evmero sleep line, one digit per interval, into sleep segments.
     * Lines containing 3 or 4 are one-minute samples: 0=awake, 1=light, 2=REM, 3/4=deep.
     * Other lines are five-minute samples: 0=light, 1=awake, 2=deep.
     * Any digit outside 0..4 rejects the whole line.
     */
    private fun decodeSleepLine(line: String?, start: Instant): List<SleepSegment> {
        val s = line?.takeIf { it.isNotBlank() } ?: return emptyList()
        if (s.any { it !in '0'..'4' }) return emptyList()
        /**
         * A line with any 3 or 4 is read as one-minute data; a line of only 0, 1 and 2 is always
         * read as five-minute data, so the same digit means different states. For example, "0123"
         * gives four segments 60 s apart.
         */
        val dense = s.any { it == '3' || it == '4' }
        val stepSec = if (dense) 60L else 300L
        /**
         * Both tables map to the same codes (0 deep, 1 light, 2 awake, 3 REM), so segments of
         * either density compare directly.
         */
        return s.mapIndexedNotNull { i, ch ->
            val state = (if (dense) when (ch) {
                '0' -> 2   // awake
                '1' -> 1   // light
                '2' -> 3   // REM
                '3', '4' -> 0   // deep
                else -> null
            } else when (ch) {
                '0' -> 1   // light
                '1' -> 2   // awake
                '2' -> 0   // deep
                else -> null
            }) ?: return@mapIndexedNotNull null
            // Each segment starts at start + i * stepSec, and the second value equals stepSec /
            // 60. For example, index 3 of a five-minute line starts 900 s after start.
            SleepSegment(
                start.plusSeconds(i * stepSec),
                if (dense) 1 else 5,
                state,
            )
        }
    }

    // --- helpers ---

    /** Vendor date/time -> Instant in the system default zone; without a full date in [time], the date string or today is used. */
    internal fun deviceInstant(date: String?, time: TimeData?): Instant {
        val y = time?.year ?: 0
        val mo = time?.month ?: 0
        val d = time?.day ?: 0
        // Clamping keeps LocalDateTime.of and atTime from throwing on out-of-range device clock
        // fields.
        val h = (time?.hour ?: 0).coerceIn(0, 23)
        val mi = (time?.minute ?: 0).coerceIn(0, 59)
        val s = (time?.second ?: 0).coerceIn(0, 59)
        if (y > 0 && mo > 0 && d > 0) {
            return java.time.LocalDateTime.of(y, mo, d, h, mi, s)
                .atZone(java.time.ZoneId.systemDefault()).toInstant()
        }
        // Only the first ten characters are parsed as an ISO date. A null or unparsable date falls
        // back to today.
        val parsed = date?.let { runCatching { java.time.LocalDate.parse(it.take(10)) }.getOrNull() }
        return (parsed ?: java.time.LocalDate.now())
            .atTime(h, mi, s).atZone(java.time.ZoneId.systemDefault()).toInstant()
    }

    private fun toSamples(source: OriginData3, metric: Metric): List<Sample> {
        // One record timestamp anchors every array; entry i is placed i minutes after it.
        val ts = deviceInstant(source.date, source.getmTime())
        return when (metric) {
            // Readings of zero or less are dropped but still advance the index, so later samples
            // keep their own minute.
            Metric.HEART_RATE ->
                source.ppgs?.toList()?.mapIndexedNotNull { i, value ->
                    if (value <= 0) null
                    else Sample(Metric.HEART_RATE, value.toDouble(), ts.plusSeconds(i * 60L), SampleOrigin.SCHEDULED, false)
                } ?: emptyList()
            Metric.SPO2 ->
                source.oxygens?.toList()?.mapIndexedNotNull { i, value ->
                    if (value <= 0) null
                    else Sample(Metric.SPO2, value.toDouble(), ts.plusSeconds(i * 60L), SampleOrigin.SCHEDULED, false)
                } ?: emptyList()
            Metric.BREATH_RATE ->
                source.resRates?.toList()?.mapIndexedNotNull { i, value ->
                    if (value <= 0) null
                    else Sample(Metric.BREATH_RATE, value.toDouble(), ts.plusSeconds(i * 60L), SampleOrigin.SCHEDULED, true)
                } ?: emptyList()
            Metric.MET -> {
                // spm is steps divided by 5. For example, 600 steps gives 120.0.
                val mets = metFromCadence(source.stepValue)
                if (source.stepValue <= 0) emptyList()
                else listOf(
                    Sample(
                        Metric.MET, mets, ts, SampleOrigin.SCHEDULED, true,
                        rawPayloadJson = gson.toJson(mapOf(
                            "method" to "cadence", "steps" to source.stepValue, "spm" to (source.stepValue / 5.0),
                            "sportValue" to source.sportValue
                        )),
                    )
                )
            }
            // Asking for either blood-pressure metric returns both samples at one instant, so
            // requesting both yields each pair twice.
            Metric.BLOOD_PRESSURE_SYS, Metric.BLOOD_PRESSURE_DIA -> {
                if (!validBpPair(source.highValue, source.lowValue)) emptyList() else listOf(
                    Sample(Metric.BLOOD_PRESSURE_SYS, source.highValue.toDouble(), ts, SampleOrigin.SCHEDULED, true),
                    Sample(Metric.BLOOD_PRESSURE_DIA, source.lowValue.toDouble(), ts, SampleOrigin.SCHEDULED, true),
                )
            }
            Metric.TEMPERATURE -> {
                if (source.temperature <= 0.0) emptyList()
                else listOf(
                    Sample(
                        Metric.TEMPERATURE,
                        temperatureCelsius(source.temperature),
                        ts,
                        SampleOrigin.SCHEDULED,
                        false,
                    )
                )
            }
            Metric.BLOOD_SUGAR -> {
                if (source.bloodGlucose <= 0f) emptyList()
                else listOf(
                    Sample(
                        Metric.BLOOD_SUGAR, bloodGlucoseMmol(source.bloodGlucose), ts,
                        SampleOrigin.SCHEDULED, true,
                    )
                )
            }
            else -> emptyList()
        }
    }

    private fun toSamples(source: OriginHalfHourData, metric: Metric): List<Sample> {
        return when (metric) {
            Metric.HEART_RATE ->
                source.halfHourRateDatas?.mapNotNull { r ->
                    if (r.rateValue <= 0) null
                    else Sample(Metric.HEART_RATE, r.rateValue.toDouble(), deviceInstant(r.date, r.time),
                        SampleOrigin.SCHEDULED, false)
                } ?: emptyList()
            // Step counts outside 1..12000 are dropped.
            Metric.STEPS ->
                source.halfHourSportDatas?.mapNotNull { r ->
                    if (r.stepValue !in 1..12000) null
                    else Sample(Metric.STEPS, r.stepValue.toDouble(), deviceInstant(r.date, r.time),
                        SampleOrigin.SCHEDULED, false)
                } ?: emptyList()
            Metric.BLOOD_PRESSURE_SYS, Metric.BLOOD_PRESSURE_DIA ->
                source.halfHourBps?.flatMap { b ->
                    if (!validBpPair(b.highValue, b.lowValue)) emptyList() else {
                        val ts = deviceInstant(b.date, b.time)
                        listOf(
                            Sample(Metric.BLOOD_PRESSURE_SYS, b.highValue.toDouble(), ts, SampleOrigin.SCHEDULED, true),
                            Sample(Metric.BLOOD_PRESSURE_DIA, b.lowValue.toDouble(), ts, SampleOrigin.SCHEDULED, true),
                        )
                    }
                } ?: emptyList()
            else -> emptyList()
        }
    }

    /**
     * For example, 120/80 passes, while 100/97 fails because the gap is under 5.
     */
    internal fun validBpPair(sys: Int, dia: Int): Boolean =
        sys in 40..300 && dia in 20..200 && sys - dia >= 5

    /**
     * Ranges are tested in order. For example, 98.6 is treated as Fahrenheit and gives 37.0, 986
     * as tenths of Fahrenheit also gives 37.0, and 365 as tenths of Celsius gives 36.5.
     */
    internal fun temperatureCelsius(raw: Double): Double = when {
        raw in 80.0..120.0 -> (raw - 32.0) * 5.0 / 9.0
        raw in 800.0..1200.0 -> (raw / 10.0 - 32.0) * 5.0 / 9.0
        raw > 60.0 -> raw / 10.0
        else -> raw
    }

    internal fun isUnsupportedModel(name: String): Boolean {
        // ROOT keeps case mapping independent of the device locale. The match is by substring, so
        // "MYBAND" counts.
        val normalized = name.uppercase(Locale.ROOT)
        if (normalized.isBlank()) return false
        return listOf("TK20", "BH3", "BAND", "BRACELET").any { it in normalized }
    }

    internal fun parseModel(scanRecord: ByteArray?): String? = null

    /**
     * The raw value is read as tenths only when the result lands in 0.5..25.0. For example, 85
     * gives 8.5, but 3 would give 0.3, so it is kept as 3.0.
     */
    internal fun metFromManualRecord(raw: Int): Double =
        (raw / 10.0).takeIf { it in 0.5..25.0 } ?: raw.toDouble()

    override val supportsNotifySettings: Boolean
        get() = true

    override fun readCapabilities() {}

    companion object
}
