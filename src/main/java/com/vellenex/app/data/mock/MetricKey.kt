package com.vellenex.app.data.mock

enum class MetricKey(val code: String) {
    Hr("hr"),
    Spo2("spo2"),
    Temp("temp"),
    Hrv("hrv"),
    Bp("bp"),
    Bg("bg"),
    Stress("stress"),
    Ecg("ecg"),
    Sleep("sleep"),
    Fatigue("fatigue"),
    Breath("breath"),
    Blood("blood"),
    Body("body"),
    Gsr("gsr"),
    Met("met"),
    Steps("steps"),
    ;

    companion object {
        /** Resolves a metric code, mapping its aliases first, to a key; null when none matches. */
        fun of(code: String): MetricKey? = entries.firstOrNull {
            // Aliases are rewritten before matching, so bp_sys and bp_dia both give Bp; matching
            // is exact and case-sensitive.
            it.code == when (code) {
                "bp_sys", "bp_dia" -> "bp"
                "blood_component" -> "blood"
                "body_component" -> "body"
                "sleep_summary" -> "sleep"
                else -> code
            }
        }
    }
}
