package com.vellenex.app.domain.theory

object SteadyPrescriptionRegistry {

    enum class RxEvidenceSource(val label: String) {
        DeviceObserved("设备观察"),
        SelfReported("用户自报"),
        StaffRecorded("机构记录")
    }

    enum class RxEvidenceQuality(val label: String) {
        Sufficient("证据充分"),
        Insufficient("证据不足")
    }

    // A prescribed dose: a one-line summary plus labelled rows for display.
    interface RxDose {
        fun rows(): List<Pair<String, String>>

        fun summary(): String
    }

    data class MindDose(
        val practice: String,
        val durationMin: Int?,
        val frequency: String,
        val scene: String,
        val completionSignal: String,
        val referralThreshold: String,
    ) : RxDose {
        /**
         * A null duration is dropped rather than printed: practice "A", 10 minutes, frequency
         * "daily" gives "A · 10 分钟 · daily", and with no duration just "A · daily".
         */
        override fun summary() = listOfNotNull(practice, durationMin?.let { "$it 分钟" }, frequency).joinToString(" · ")
        override fun rows() = buildList {
            add("练习" to practice)
            // The duration row is added only when a duration is set, so this list has five or six
            // rows.
            if (durationMin != null) add("时长" to "$durationMin 分钟")
            add("频次" to frequency)
            add("场景" to scene)
            add("完成信号" to completionSignal)
            add("转介阈值" to referralThreshold)
        }
    }

    data class MonitoringDose(
        val metric: String,
        val timePoints: String,
        val frequency: String,
        val deviceOrReagent: String,
        val unit: String,
        val qualityNote: String,
        val retestRule: String,
    ) : RxDose {
        override fun summary() = "$metric · $frequency"
        /**
         * Always seven rows in this fixed order, even when a field is an empty string.
         */
        override fun rows() = listOf(
            "指标" to metric,
            "时间点" to timePoints,
            "频次" to frequency,
            "设备/试剂" to deviceOrReagent,
            "单位" to unit,
            "质量标注" to qualityNote,
            "复测规则" to retestRule,
        )
    }

    data class RxChangeLog(
        val version: String,
        val changedBy: String,
        val changedAt: String,
        val reason: String,
        val requiresResign: Boolean,
    )

}
