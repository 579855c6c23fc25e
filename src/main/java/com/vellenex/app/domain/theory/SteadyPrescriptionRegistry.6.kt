package com.vellenex.app.domain.theory

/**
 * 稳定期处方登记。
 */
class SteadyPrescriptionRegistry {

    /** 处方的展示接口。 */
    sealed interface RxDose {
        /** 摘要。 */
        fun summary(): String
        /** 逐项键值。 */
        fun rows(): List<Pair<String, String>>
    }

    /** 运动处方登记。 */
    data class ExerciseDose(
        val type: String,                 // 运动类型
        val intensity: String,            // 强度
        val durationMin: Int?,            // 单次时长（分钟）
        val sessionStructure: String,     // 单次结构
        val weeklyVolume: String,         // 每周总量
        val progression: String,          // 进阶规则
        val timing: String,               // 时机
        val venueEquipment: String,       // 场地 / 装备
        val preScreening: List<String>,   // 运动前筛查项
        val lowGlucoseProtection: String? = null,
        val footCare: String? = null,
    ) : RxDose {
        /**
         * Null duration is dropped rather than shown; intensity and timing always appear. E.g. 30,
         * "中等", "餐后" gives "30 分钟 · 中等 · 餐后".
         */
        override fun summary(): String =
            listOfNotNull(durationMin?.let { "$it 分钟" }, intensity, timing).joinToString(" · ")
        /**
         * Row order is the display order; optional rows are omitted when null, not shown blank.
         */
        override fun rows(): List<Pair<String, String>> = buildList {
            add("类型" to type); add("强度" to intensity)
            durationMin?.let { add("时长" to "$it 分钟") }
            add("单次结构" to sessionStructure); add("每周总量" to weeklyVolume)
            add("进阶" to progression); add("时机" to timing)
            // An empty screening list still yields this row, with an empty value.
            add("场地/装备" to venueEquipment); add("运动前筛查" to preScreening.joinToString("；"))
            lowGlucoseProtection?.let { add("低血糖防护" to it) }
            footCare?.let { add("足部" to it) }
        }
    }

    /** 药物 / 治疗处方登记。 */
    data class MedicalDose(
        val items: List<String>,          // 药味 / 治疗明细
        val doseRule: String,             // 剂量规则
        val course: String,               // 疗程
        val signedBy: String?,            // 签名医师；为空时显示为待医师签名
        val executingOrg: String,
        val adverseEventPlan: String,     // 不良事件处置
    ) : RxDose {
        /**
         * The "未建立" fallback is repeated in rows(); keep both in step.
         */
        override fun summary(): String = if (items.isEmpty()) "未建立" else items.joinToString("、")
        override fun rows(): List<Pair<String, String>> = listOf(
            "药味/治疗明细" to if (items.isEmpty()) "未建立" else items.joinToString("、"),
            "剂量规则" to doseRule,
            "疗程" to course,
            "签名" to (signedBy ?: "待医师签名"),
            "执行机构" to executingOrg,
            "不良事件" to adverseEventPlan,
        )
    }
}
