package com.vellenex.app.domain.home

import com.vellenex.app.domain.SampleEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Brief matinal — deriva solo de las lecturas recibidas. Cada insight nace de una
 * medición observada; lo que falte se declara en [Brief.missing], nunca se rellena
 * con un número supuesto.
 */
object MorningBrief {

    /** [missing] = etiquetas de las métricas sin ninguna lectura (como máximo 3). */
    data class Brief(
        val headline: String,
        val insights: List<Insight>,
        val suggestion: String,
        val missing: List<String>,
    )

    data class Insight(val label: String, val value: String, val detail: String)

    fun build(live: Map<String, List<SampleEntity>>, selectedMac: String?): Brief {
        /**
         * The zone is read once so that night grouping and today use the same calendar.
         */
        val zone = ZoneId.systemDefault()

        // Las muestras de sueño se agrupan por fecha local y de cada noche queda la
        // última. Si hay más de una noche registrada se reporta la más reciente.
        val sleepByNight = series(live, selectedMac, "sleep_summary")
            .groupBy { localDate(zone, it.observedAtMillis) }
            .mapValues { it.value.last() }
            .toSortedMap()
        val lastNight = sleepByNight.keys.lastOrNull()
        val lastNightSummary = lastNight?.let { sleepByNight[it] }
        /**
         * A previous night counts only if it is exactly one day earlier; any gap leaves the
         * comparison null.
         */
        val previousNightSummary = lastNight?.let { sleepByNight[it.minusDays(1)] }
        /**
         * Sleep values are read as minutes and truncated, so 452.8 becomes 452.
         */
        val lastNightMinutes = lastNightSummary?.let { it.value.toInt().coerceAtLeast(0) }

        val today = LocalDate.now(zone)
        // La noche se etiqueta según su fecha real: hoy o ayer se muestran como "昨夜";
        // una noche más vieja se identifica por día. Sin registro de sueño se usa "昨夜".
        val sleepOnNight = lastNight != null && (lastNight == today || lastNight == today.minusDays(1))
        val sleepWhen = when {
            lastNight == null -> "\u6628\u591c"
            sleepOnNight -> "\u6628\u591c"
            else -> "\u6700\u8fd1\u4e00\u591c\uff08${lastNight.format(dateFmt)}\uff09"
        }

        val insights = mutableListOf<Insight>()

        // --- Sueño: comparación con la noche anterior y el promedio de las noches
        // de los últimos 7 días. ---
        if (lastNightMinutes != null) {
            // Keeps dates from today minus seven through today, both inclusive. If every night is
            // older than that, the average stays null.
            val last7Days = sleepByNight
                .filterKeys { it >= today.minusDays(7) }
                .values.toList()
                .ifEmpty { null }
            // The average is a Double, truncated when displayed. For example, 400, 430 and 455
            // give 428.33, shown as 7 h 8 min.
            val avgWeekMinutes = last7Days?.let { summaries -> summaries.sumOf { it.value } / summaries.size }
            val deltaMinutes = previousNightSummary
                ?.let { lastNightMinutes - it.value.toInt() }
            // A negative delta is shown with its sign flipped, so the text always carries a
            // positive count.
            val vsYesterday = when (deltaMinutes) {
                null -> "\u524d\u4e00\u665a\u6ca1\u6709\u8bb0\u5f55"
                0 -> "\u548c\u524d\u4e00\u665a\u4e00\u6837"
                else -> if (deltaMinutes > 0) "\u591a\u7761\u4e86 ${deltaMinutes} \u5206\u949f" else "\u5c11\u7761\u4e86 ${-deltaMinutes} \u5206\u949f"
            }
            val vsWeek = avgWeekMinutes
                ?.let { "\u8fd1 7 \u665a\u5e73\u5747 ${duration(it.toInt())}" }
                ?: "\u8fd1 7 \u665a\u8bb0\u5f55\u4e0d\u8db3"
            insights.add(
                Insight("\u6bd4\u524d\u4e00\u665a", vsYesterday, vsWeek)
            )
        }

        // --- Sin sueño registrado: última FC (con la mediana de la serie) y último
        // SpO2 (con el mínimo de la serie). ---
        if (lastNightMinutes == null) {
            // This block runs only when no sleep sample exists, so sleep and vitals insights never
            // appear together.
            series(live, selectedMac, "hr").lastOrNull()?.let { hr ->
                val sortedHr = series(live, selectedMac, "hr").map { it.value }.sorted()
                // Index size/2 picks the upper middle for even counts. For [58, 60, 62, 70] it
                // returns 62.
                val medianHr = sortedHr.getOrNull(sortedHr.size / 2)
                insights.add(
                    Insight(
                        "\u6700\u8fd1\u5fc3\u7387",
                        "${hr.value.toInt()} \u6b21/\u5206",
                        medianHr?.let { "\u6700\u8fd1\u4e00\u6b21 \u00b7 \u4f60\u8fd1\u671f\u5927\u591a\u5728 ${it.toInt()} \u6b21/\u5206\u5de6\u53f3" }
                            ?: "\u6700\u8fd1\u4e00\u6b21",
                    )
                )
            }

            series(live, selectedMac, "spo2").lastOrNull()?.let { spo2 ->
                val minSpo2 = series(live, selectedMac, "spo2").minOfOrNull { it.value }
                insights.add(
                    Insight(
                        "\u6700\u8fd1\u8840\u6c27",
                        "${spo2.value.toInt()}%",
                        minSpo2?.let { "\u6700\u8fd1\u4e00\u6b21 \u00b7 \u8fd1\u671f\u6700\u4f4e ${it.toInt()}%" } ?: "\u6700\u8fd1\u4e00\u6b21",
                    )
                )
            }
        }

        // --- Faltantes (declarados, no rellenados) ---
        val missingLabels = listOf(
            "sleep_summary" to "\u7761\u7720",
            "hr" to "\u5fc3\u7387",
            "spo2" to "\u8840\u6c27",
            "breath" to "\u547c\u5438\u7387",
        )
        /**
         * All four keys are checked in list order and only the first three absent ones are kept.
         * The last label appears only if at least one earlier metric has data.
         */
        val missing = missingLabels
            .filter { (key, _) -> series(live, selectedMac, key).isEmpty() }
            .map { it.second }
            .take(3)

        val headline = when {
            lastNightMinutes != null -> "$sleepWhen\u7761\u4e86 ${duration(lastNightMinutes)}"
            // Uses the same band and positive-value filter as the insights, so the headline agrees
            // with what is shown.
            series(live, selectedMac, "hr").isNotEmpty() || series(live, selectedMac, "spo2").isNotEmpty() ->
                "\u6628\u665a\u6ca1\u6709\u7761\u7720\u8bb0\u5f55\uff0c\u5148\u770b\u6700\u8fd1\u4e00\u6b21\u6d4b\u91cf"
            else -> "\u8fd8\u6ca1\u6709\u6536\u5230\u6212\u6307\u6570\u636e\uff0c\u6234\u4e0a\u5e76\u8fde\u63a5\u540e\u4f1a\u81ea\u52a8\u751f\u6210"
        }

        // Sugerencia según los minutos de la última noche frente al rango de 7–9 h.
        val suggestion = when {
            lastNightMinutes == null -> "\u4eca\u665a\u6234\u7740\u6212\u6307\u7761\u89c9\uff0c\u660e\u65e9\u5c31\u80fd\u770b\u5230\u6628\u665a\u7684\u8bb0\u5f55\u3002"
            // 420 and 540 are 7 h and 9 h in minutes. Exactly 420 or 540 falls into the else
            // branch.
            lastNightMinutes < 420 -> "\u5c11\u4e8e\u5e38\u89c1\u7684 7\u20139 \u5c0f\u65f6\uff1a\u4eca\u5929\u6309\u5e73\u65f6\u65f6\u95f4\u8d77\u5e8a\u5c31\u597d\uff0c\u767d\u5929\u4e0d\u7528\u957f\u65f6\u95f4\u8865\u89c9\u3002"
            lastNightMinutes > 540 -> "\u8d85\u8fc7\u5e38\u89c1\u7684 7\u20139 \u5c0f\u65f6\uff1a\u4eca\u5929\u6ce8\u610f\u662f\u5426\u72af\u56f0\uff0c\u4eca\u665a\u5c3d\u91cf\u6309\u5e73\u65f6\u65f6\u95f4\u5165\u7761\u3002"
            else -> "\u5728\u5e38\u89c1\u7684 7\u20139 \u5c0f\u65f6\u8303\u56f4\u5185\uff1a\u4fdd\u6301\u5e73\u65f6\u7684\u8d77\u5e8a\u65f6\u95f4\u5c31\u597d\u3002"
        }

        return Brief(headline, insights, suggestion, missing)
    }

    /** Series del caché: una métrica, una banda (o todas), valores válidos, cronológicas. */
    private fun series(live: Map<String, List<SampleEntity>>, mac: String?, key: String): List<SampleEntity> =
        (live[key] ?: emptyList())
            .filter { mac == null || it.mac.equals(mac, ignoreCase = true) }
            .filter { it.value > 0.0 }
            .sortedBy { it.observedAtMillis }

    private fun localDate(zone: ZoneId, millis: Long): LocalDate =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()

    /** Fecha corta (MM-dd) de una noche que no es la de anoche. */
    private val dateFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("MM-dd", Locale.CHINA)
}

/** Minutos como "7 小时 30 分", "7 小时" o "45 分钟". */
internal fun duration(minutes: Int): String {
    // For example, 452 minutes gives 7 and 32. Zero gives the minutes-only form.
    val h = minutes / 60
    val m = minutes % 60
    return when {
        h > 0 && m > 0 -> "$h \u5c0f\u65f6 $m \u5206"
        h > 0 -> "$h \u5c0f\u65f6"
        else -> "$m \u5206\u949f"
    }
}
