package com.vellenex.app.domain.theory

// Nested types that describe dose records, their row layouts and AI answer boundaries.
object SteadyPrescriptionRegistry {
    data class AiRxBoundary(
        val can: List<String>,
        val cannot: List<String>,
        val medicalRedFlags: List<String>,
        val fallbackAnswer: String,
        val reviewNote: String = "参考模板 · 须专业审核",
    )

    sealed interface RxDose { fun rows(): List<Pair<String, String>>; fun summary(): String }

    data class DietDose(
        val serving: String,
        val substitution: String? = null,
        val cooking: String? = null,
        val mealOrder: String? = null,
        val pairing: String? = null,
        val timesPerDay: String,
        val trialWeeks: Int? = null,
        val batchTest: String? = null,
        val claimBoundary: String,
        val caution: List<String> = emptyList(),
    ) : RxDose {
        /**
         * Both fields are non-null, so the summary always has two parts.
         */
        override fun summary(): String = listOfNotNull(serving, timesPerDay).joinToString(" · ")
        /**
         * Row order is fixed. Null optional fields are left out, but serving, timesPerDay and
         * claimBoundary always appear. Caution appears only when non-empty, joined with a
         * full-width semicolon.
         */
        override fun rows(): List<Pair<String, String>> = buildList {
            add("份量" to serving)
            substitution?.let { add("替换比例" to it) }
            cooking?.let { add("烹调" to it) }
            mealOrder?.let { add("餐序" to it) }
            pairing?.let { add("搭配" to it) }
            add("每日次数" to timesPerDay)
            // A trial length of 4 is shown as "4 周".
            trialWeeks?.let { add("试验周期" to "$it 周") }
            batchTest?.let { add("检测批次" to it) }
            add("宣称边界" to claimBoundary)
            if (caution.isNotEmpty()) add("慎用" to caution.joinToString("；"))
        }
    }

    data class EnvironmentDose(
        val variable: String,
        val target: String,
        val executionTime: String,
        val verification: String,
        val fallback: String,
    ) : RxDose {
        override fun summary(): String = "$variable · $target"
        /**
         * Always five rows in this fixed order, with none omitted.
         */
        override fun rows(): List<Pair<String, String>> = listOf(
            "变量" to variable, "目标值" to target, "执行时点" to executionTime, "验证方式" to verification, "替代方案" to fallback,
        )
    }

}
