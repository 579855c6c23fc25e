package com.vellenex.app.domain.theory

/**
 * 稳态方案注册表。此处包含穴位按揉方案及其穴位、取穴侧别的类型。
 */
class SteadyPrescriptionRegistry {

    /** 单个方案：[rows] 给出 key/value 行，[summary] 给出一行摘要。 */
    interface RxDose {
        fun summary(): String
        fun rows(): List<Pair<String, String>>
    }

    /** 穴位按揉方案：穴位清单、每穴时长、力度、频次、可选疗程、禁忌与宣称边界。 */
    data class AcupointDose(
        val points: List<AcupointSpec>,
        val massageDurationMin: Int,
        val pressure: String,
        val frequency: String,
        val courseWeeks: Int?,
        val skinCondition: String,
        val claimBoundary: String,
    ) : RxDose {
        /**
         * One duration applies to every point, e.g. "A、B · 每穴 3 分钟".
         */
        override fun summary(): String =
            "${points.joinToString("、") { it.name }} · 每穴 $massageDurationMin 分钟"

        /**
         * Row order is fixed; only the course row can be absent, so there are six or seven rows.
         */
        override fun rows(): List<Pair<String, String>> = buildList {
            // Each point renders as name（code，side label）, joined by 、; an empty list gives an
            // empty value, not a missing row.
            add("穴位" to points.joinToString("、") { "${it.name}（${it.code}，${it.side.label}）" })
            add("按揉时长" to "每穴 $massageDurationMin 分钟")
            add("力度" to pressure)
            add("频次" to frequency)
            // 疗程行只在设定了周数时出现
            courseWeeks?.let { add("疗程" to "${it} 周后复盘") }
            add("皮肤条件/禁忌" to skinCondition)
            add("宣称边界" to claimBoundary)
        }
    }

    data class AcupointSpec(
        val name: String,
        /** 穴位编码。 */
        val code: String,
        val side: AcupointSide,
    )

    /** 取穴侧别。 */
    enum class AcupointSide(val label: String) {
        Bilateral("双侧"),
        Left("左侧"),
        Right("右侧"),
        Single("单侧"),
    }
}
