/*
 * Turns the per-metric ring samples into seven fixed sleep dimensions for the home screen, each
 * with a value string and a detail string. Only the newest "sleep_summary" sample and the "spo2"
 * series are read, both through buildSeries, which filters them by device and sorts them by time.
 * The summary's value gives total sleep minutes, and its extraJson gives start, end and wake
 * count. Any dimension whose inputs are absent gets the MISSING text. The daytime, environment and
 * behavior dimensions are always MISSING.
 */
package com.vellenex.app.domain.home

import com.vellenex.app.domain.SampleEntity
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.Locale

object NightDimensions {
    private val gson = Gson()
    private const val MISSING = "暂无数据"

    data class Dimension(
        val key: String,
        val label: String,
        val value: String,
        val detail: String,
    ) {
        /**
         * UI code can test this flag instead of comparing strings, because every dimension without
         * data carries exactly the MISSING text.
         */
        val missing: Boolean get() = value == MISSING
    }

    fun build(
        live: Map<String, List<SampleEntity>>,
        selectedMac: String?,
    ): List<Dimension> {
        val zoneId = ZoneId.systemDefault()

        fun clock(ms: Long?): String? = ms?.let {
            SimpleDateFormat("HH:mm", Locale.CHINA)
                .format(Date(Instant.ofEpochMilli(it).atZone(zoneId).toInstant().toEpochMilli()))
        }

        val sleepSummaries = buildSeries(live, selectedMac, "sleep_summary")
        val summary = sleepSummaries.lastOrNull()
        // Unparseable JSON becomes null instead of throwing, so all three extra fields then fall
        // back to MISSING.
        val extra = summary?.extraJson?.let { raw ->
            runCatching { gson.fromJson(raw, Map::class.java) }.getOrNull()
        }
        // Gson reads JSON numbers in an untyped Map as Double, so they are cast through Number;
        // timestamps that are zero or negative are discarded.
        val sleepStartTimestamp = (extra?.get("sleepStart") as? Number)?.toLong()?.takeIf { it > 0L }
        val sleepEndTimestamp = (extra?.get("sleepEnd") as? Number)?.toLong()?.takeIf { it > 0L }
        val wakeCount = (extra?.get("wakeCount") as? Number)?.toInt()?.takeIf { it >= 0 }
        val totalMin = summary?.value?.toInt()
        // Example: a start and end 28,800,000 ms apart give 480 minutes in bed.
        val inBedMin = if (sleepStartTimestamp != null && sleepEndTimestamp != null && sleepEndTimestamp > sleepStartTimestamp)
            ((sleepEndTimestamp - sleepStartTimestamp) / 60000).toInt()
        else null

        val spo2Series = buildSeries(live, selectedMac, "spo2")
        // Latest SpO2 sample no more than 12 h before the sleep summary, then the minimum over the 12 h before it
        val prevNightSpo2 = spo2Series.lastOrNull {
            // With no summary the threshold is negative, so the newest SpO2 sample is picked.
            // Because the series is sorted and the test is only a lower bound, any match is the
            // newest sample overall.
            it.observedAtMillis >= (summary?.observedAtMillis ?: 0L) - 43_200_000
        }
        val nightMin = if (prevNightSpo2 != null) {
            spo2Series.filter { it.observedAtMillis >= prevNightSpo2.observedAtMillis - 43_200_000 }
                .minOfOrNull { it.value }
        } else null

        val durationValue = if (totalMin != null) duration(totalMin) else MISSING
        val durationDetail = if (totalMin != null) "戒指记录 · 最近一晚" else "戒指没有记录昨晚的睡眠"

        val continuityValue = if (wakeCount != null && totalMin != null && inBedMin != null && inBedMin > 0) {
            // Example: 420 minutes asleep out of 480 in bed gives 42000 / 480 = 87%, using integer
            // division. The clamp caps the value at 100 when the summary exceeds the in-bed span.
            val eff = (totalMin * 100 / inBedMin).coerceIn(0, 100)
            "夜醒 ${wakeCount} 次 · 效率 ${eff}%"
        } else MISSING
        val continuityDetail = if (wakeCount != null) "戒指估算" else "戒指没有记录夜醒次数"

        val rhythmValue = if (sleepStartTimestamp != null && sleepEndTimestamp != null) {
            "入睡 ${clock(sleepStartTimestamp)} · 起床 ${clock(sleepEndTimestamp)}"
        } else MISSING
        val rhythmDetail = if (sleepStartTimestamp != null) "戒指记录" else "戒指没有记录入睡和起床时间"

        val breathingValue = if (nightMin != null) "夜间 SpO\u2082 最低 ${nightMin.toInt()}%" else MISSING
        val breathingDetail = if (nightMin != null) "戒指记录 · 只作参考" else "昨晚没有血氧记录"

        return listOf(
            Dimension("duration", "睡眠时长", durationValue, durationDetail),
            Dimension("continuity", "睡眠连续性", continuityValue, continuityDetail),
            Dimension("rhythm", "昼夜节律", rhythmValue, rhythmDetail),
            Dimension("daytime", "白天功能", MISSING, "你还没有填写"),
            Dimension("breathing", "呼吸风险观察", breathingValue, breathingDetail),
            Dimension("environment", "睡眠环境", MISSING, "你还没有填写"),
            Dimension("behavior", "行为节律", MISSING, "你还没有填写"),
        )
    }

    private fun buildSeries(live: Map<String, List<SampleEntity>>, selectedMac: String?, key: String): List<SampleEntity> {
        // A null selectedMac keeps samples from every device, and MAC matching ignores case.
        // Values of zero or below are dropped, and the ascending sort makes lastOrNull return the
        // newest sample.
        return live[key].orEmpty()
            .filter { selectedMac == null || it.mac.equals(selectedMac, true) }
            .filter { it.value > 0.0 }
            .sortedBy { it.observedAtMillis }
    }
}
