/*
 * Turns a wearer's raw samples into one SteadyModel.Signals value for a recent window ending at
 * nowMillis. The samples are first cut to that window. Plain metric series are then taken directly
 * from sample values. Sleep nights, BMI and the before/after-meal split of blood sugar are parsed
 * out of each sample's extra JSON. All JSON reads go through lenient helpers that turn missing,
 * null or mistyped fields into null. Wear hours, medication adherence, readiness and quality are
 * not derived here.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.SleepNight
import com.vellenex.app.domain.SleepSegment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Builds [SteadyModel.Signals] from raw samples within a recent window.
 */
object SteadySignalsFactory {

    /**
     * @param samples All samples for the wearer; only those observed within
     *   [windowDays] days before [nowMillis] are used.
     */
    fun from(
        samples: List<SampleEntity>,
        windowDays: Int = 7,
        wearHoursPerDay: Double? = null,
        nowMillis: Long = System.currentTimeMillis(),
        hdeb: SteadyModel.HdebReadiness = SteadyModel.HdebReadiness(),
        hdebDetail: SteadyModel.HdebDetail = SteadyModel.HdebDetail(),
        quality: SteadyModel.Quality = SteadyModel.Quality(),
        medicationAdherence: Double? = null,
    ): SteadyModel.Signals {
        // Converting to Long before multiplying keeps large day counts from overflowing Int. For 7
        // days the window starts 604,800,000 ms before nowMillis.
        val windowStart = nowMillis - windowDays.toLong() * 86_400_000L
        // The range includes both ends. With windowDays 0 only samples stamped exactly at
        // nowMillis remain, and a negative windowDays leaves nothing.
        val inWindow = samples.filter { it.observedAtMillis in windowStart..nowMillis }

        // distinctBy runs before parsing, so only the first summary at each timestamp is parsed.
        // If that one is malformed, a later summary with the same time is not tried.
        val nights = inWindow
            .filter { it.metricCode == Metric.SLEEP_SUMMARY.code }
            .distinctBy { it.observedAtMillis }
            .mapNotNull(::parseNight)

        // BMI is read from the extra JSON of body composition samples.
        val bodyCompositionSamples = inWindow.filter { it.metricCode == Metric.BODY_COMPOSITION.code }
        // Blood sugar readings are split below by their before/after-meal flag.
        val bloodSugarSamples = inWindow.filter { it.metricCode == Metric.BLOOD_SUGAR.code }

        // daysCovered is capped because an inclusive window can touch one more local date than
        // windowDays. A 7-day window ending at midday spans 8 calendar dates and reports 7. Unlike
        // fromPoints, the fasting and post-meal lists keep readings of zero or below.
        return SteadyModel.Signals(
            hr = fromPoints(inWindow, Metric.HEART_RATE),
            spo2 = fromPoints(inWindow, Metric.SPO2),
            met = fromPoints(inWindow, Metric.MET),
            steps30 = fromPoints(inWindow, Metric.STEPS),
            fromPoints(inWindow, Metric.PRESSURE),
            sleep = nights,
            wearHoursPerDay = wearHoursPerDay,
            daysCovered = daysCovered(inWindow).coerceAtMost(windowDays),
            hrv = fromPoints(inWindow, Metric.HRV),
            temperature = fromPoints(inWindow, Metric.TEMPERATURE),
            bpSys = fromPoints(inWindow, Metric.BLOOD_PRESSURE_SYS),
            bpDia = fromPoints(inWindow, Metric.BLOOD_PRESSURE_DIA),
            bg = fromPoints(inWindow, Metric.BLOOD_SUGAR),
            // Readings without a before/after-meal flag appear in neither list.
            fastingBg = bloodSugarSamples
                .filter { bgFlag(it) == "fasting" }
                .map { SteadyModel.Point(it.value, it.observedAtMillis) },
            postBg = bloodSugarSamples
                .filter { bgFlag(it) == "post" }
                .map { SteadyModel.Point(it.value, it.observedAtMillis) },
            bodyFat = fromPoints(inWindow, Metric.BODY_COMPOSITION),
            bmi = bodyCompositionSamples.mapNotNull { s ->
                val bmi = parseBmi(s) ?: return@mapNotNull null
                // Each BMI point keeps its sample's timestamp. Samples whose JSON yields no usable
                // BMI add no point.
                SteadyModel.Point(bmi, s.observedAtMillis)
            },
            uric = fromPoints(inWindow, Metric.BLOOD_COMPONENT),
            gsr = fromPoints(inWindow, Metric.GSR),
            fatigue = fromPoints(inWindow, Metric.FATIGUE),
            breath = fromPoints(inWindow, Metric.BREATH_RATE),
            ecg = fromPoints(inWindow, Metric.ECG),
            medicationAdherence = medicationAdherence,
            // Passed through as given, not computed here from the raw window.
            hdeb = hdeb,
            hdebDetail = hdebDetail,
            quality = quality,
        )
    }

    /**
     * Only strictly positive values are kept, so zero placeholders and negative readings drop out.
     * Input order is preserved.
     */
    private fun fromPoints(list: List<SampleEntity>, metric: Metric): List<SteadyModel.Point> =
        list.filter { it.metricCode == metric.code && it.value > 0.0 }
            .map { SteadyModel.Point(it.value, it.observedAtMillis) }

    /**
     * Returns null rather than throwing whenever the extra JSON is absent, unparsable or lacks a
     * usable value.
     */
    private fun parseBmi(sample: SampleEntity): Double? {
        val extraJson = sample.extraJson ?: return null
        // Text that parses to something other than an object, such as an array, throws in
        // asJsonObject; that is caught here and gives null. The lowercase key is tried before the
        // uppercase one.
        val obj = runCatching { JsonParser.parseString(extraJson).asJsonObject }.getOrNull() ?: return null
        // Values above 60 are taken as scaled by ten; anything outside 8..80 is rejected.
        val raw = obj.doubleOrNull("bmi") ?: obj.doubleOrNull("BMI") ?: return null
        // A raw 235 becomes 23.5 and is kept. A raw 61 becomes 6.1 and is rejected by the range
        // check.
        val bmi = if (raw > 60.0) raw / 10.0 else raw
        // A raw 5 stays 5 and falls below the range, so it is rejected.
        return bmi.takeIf { it in 8.0..80.0 }
    }

    /**
     * Measurement flag of a blood sugar sample: "fasting", "post", or null
     * when its extra JSON carries no recognised flag.
     */
    private fun bgFlag(sample: SampleEntity): String? {
        val extraJson = sample.extraJson ?: return null
        // Unreadable or non-object JSON leaves the reading unflagged. Such a reading then appears
        // in neither the fasting nor the post-meal list.
        val obj = runCatching { JsonParser.parseString(extraJson).asJsonObject }.getOrNull() ?: return null
        return when {
            // The boolean flags win over the meal string, and fasting is checked first. With
            // {"fasting":false,"meal":"after"} the result is "post".
            obj.boolOrNull("fasting") == true -> "fasting"
            obj.boolOrNull("postMeal") == true -> "post"
            else -> when (obj.stringOrNull("meal")?.lowercase()) {
                "before", "fasting", "pre" -> "fasting"
                "post", "after", "postmeal" -> "post"
                else -> null
            }
        }
    }

    /**
     * Parse a SleepNight from [SampleEntity.extraJson]. Returns null on
     * missing or malformed fields rather than throwing.
     */
    private fun parseNight(sample: SampleEntity): SleepNight? {
        val extraJson = sample.extraJson ?: return null
        // Any failure to read an object here makes the night null, so it is left out of the sleep
        // list.
        val obj = runCatching { JsonParser.parseString(extraJson).asJsonObject }.getOrNull() ?: return null
        val sleepStart = obj.longOrNull("sleepStart") ?: return null
        val sleepEnd = obj.longOrNull("sleepEnd") ?: return null
        val totalMinutes = obj.intOrNull("totalMinutes") ?: return null
        // Rejects empty nights and reversed or zero-length intervals. Stage minutes, quality and
        // wake count stay optional and may be null.
        if (totalMinutes <= 0 || sleepEnd <= sleepStart) return null
        val zone = ZoneId.systemDefault()
        // The night is dated by its start in the device's zone. Sleep starting at 23:30 belongs to
        // that date, while sleep starting at 00:30 belongs to the next one. Changing the zone can
        // shift the date.
        val nightId = Instant.ofEpochMilli(sleepStart).atZone(zone).toLocalDate()
        return SleepNight(
            date = nightId,
            sleepStart = Instant.ofEpochMilli(sleepStart),
            sleepEnd = Instant.ofEpochMilli(sleepEnd),
            totalMinutes = totalMinutes,
            deepMinutes = obj.intOrNull("deepMinutes"),
            lightMinutes = obj.intOrNull("lightMinutes"),
            remMinutes = obj.intOrNull("remMinutes"),
            awakeMinutes = obj.intOrNull("awakeMinutes"),
            quality = obj.intOrNull("quality"),
            wakeCount = obj.intOrNull("wakeCount"),
            segments = parseSegments(obj),
        )
    }

    private fun parseSegments(obj: JsonObject): List<SleepSegment> {
        // A missing segments key gives an empty list, not a rejected night.
        val arr = obj.getAsJsonArray("segments") ?: return emptyList()
        return arr.mapNotNull { el ->
            val node = runCatching { el.asJsonObject }.getOrNull() ?: return@mapNotNull null
            val stage = node.intOrNull("s") ?: return@mapNotNull null
            val minutes = node.intOrNull("m") ?: return@mapNotNull null
            val ts = node.longOrNull("t") ?: return@mapNotNull null
            // A segment needs all three of stage, minutes and start millis. If any of them is
            // missing or mistyped, the segment is dropped.
            SleepSegment(
                start = Instant.ofEpochMilli(ts),
                minutes = minutes,
                stage = stage,
            )
        }
    }

    /**
     * A missing key or JSON null gives null. A value of the wrong shape, such as an object where a
     * number is read, throws inside runCatching and also gives null.
     */
    private fun JsonObject.intOrNull(key: String): Int? =
        runCatching { get(key)?.takeUnless { it.isJsonNull }?.asInt }.getOrNull()

    private fun JsonObject.longOrNull(key: String): Long? =
        runCatching { get(key)?.takeUnless { it.isJsonNull }?.asLong }.getOrNull()

    private fun JsonObject.doubleOrNull(key: String): Double? =
        runCatching { get(key)?.takeUnless { it.isJsonNull }?.asDouble }.getOrNull()

    private fun JsonObject.boolOrNull(key: String): Boolean? =
        runCatching { get(key)?.takeUnless { it.isJsonNull }?.asBoolean }.getOrNull()

    private fun JsonObject.stringOrNull(key: String): String? =
        runCatching { get(key)?.takeUnless { it.isJsonNull }?.asString }.getOrNull()

    /** Short summary of the point counts in [signals]. */
    fun describe(signals: SteadyModel.Signals): String =
        "hr=${signals.hr.size} spo2=${signals.spo2.size} met=${signals.met.size} steps30=${signals.steps30.size} " +
            "sleep=${signals.sleep.size} bp=${signals.bpSys.size}/${signals.bpDia.size} bg=${signals.bg.size} " +
            "body=${signals.bodyFat.size}/${signals.bmi.size} uric=${signals.uric.size} " +
            "hrv=${signals.hrv.size} breath=${signals.breath.size} ecg=${signals.ecg.size} " +
            "wear=${signals.wearHoursPerDay}"

    // Number of distinct local calendar days the samples fall on.
    private fun daysCovered(samples: List<SampleEntity>): Int =
        samples
            .map { Instant.ofEpochMilli(it.observedAtMillis).atZone(ZoneId.systemDefault()).toLocalDate() }
            .distinct()
            .size

    /**
     * Uses the same device-zone date conversion as daysCovered and parseNight.
     */
    private fun dateOf(millis: Long): LocalDate =
        Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate()
}
