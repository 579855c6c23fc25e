package com.vellenex.app.domain.theory

object SteadyPrescriptionRegistry {

    /**
     * Rows are label-value pairs in display order.
     */
    interface RxDose {
        fun rows(): List<Pair<String, String>>

        fun summary(): String
    }

    /** 针刺处方：穴位、留针、手法、针具、消毒、电针、疗程、签署、执行机构、不良事件预案与禁忌。 */
    data class AcupunctureDose(
        val points: List<AcupuncturePoint>,
        val sessionDurationMin: Int,
        val retentionMin: Int,
        val technique: String,
        val needleSpec: String,
        val sterilization: String,
        val electroacupuncture: String,
        val courseSessions: Int,
        val courseWeeks: Int?,
        val sessionsPerWeek: String,
        val signedBy: String?,
        val executingOrg: String,
        val adverseEventPlan: String,
        val contraindications: List<String>,
    ) : RxDose {
        /**
         * Keeps the order of points, so callers can list them per role as entered.
         */
        fun pointsOf(role: AcupuncturePointRole): List<AcupuncturePoint> = points.filter { it.role == role }

        /**
         * Every point has exactly one of the four roles, so the four counts always add up to
         * points.size.
         */
        override fun summary(): String =
            "主穴 ${pointsOf(AcupuncturePointRole.Main).size} · 辅穴 ${pointsOf(AcupuncturePointRole.Auxiliary).size} · 配穴 ${pointsOf(AcupuncturePointRole.Pairing).size} · 搭桥穴 ${pointsOf(AcupuncturePointRole.Bridging).size}"

        override fun rows(): List<Pair<String, String>> = buildList {
            add("疗程" to "$sessionsPerWeek，每次留针 ${retentionMin} 分钟；${courseSessions} 次为 1 疗程")
            add("手法" to technique)
            add("针具" to needleSpec)
            add("消毒/废弃物" to sterilization)
            add("电针" to electroacupuncture)
            // A null signer still yields a row, with placeholder text, so the row count never
            // depends on signing.
            add("签署" to (signedBy ?: "待医师签署（未签署不展示可执行穴位）"))
            add("执行机构" to executingOrg)
            add("不良事件" to adverseEventPlan)
            // An empty contraindication list gives a row with an empty value, not a missing row.
            add("禁忌" to contraindications.joinToString("；"))
        }
    }

    /** 穴位：角色 + 标准穴名 + 编码 + 侧别 + 手法 + 深度、留针、得气与备注。 */
    data class AcupuncturePoint(
        val role: AcupuncturePointRole,
        val name: String,
        val code: String,
        val side: AcupointSide,
        val technique: String,
        val depthMm: Int,
        val retentionMin: Int,
        val deqi: String,
        val note: String,
    )

    enum class AcupointSide(val label: String) {
        Bilateral("双侧"),
        Left("左侧"),
        Right("右侧"),
        Single("单侧"),
    }

    enum class AcupuncturePointRole(val label: String) {
        Main("主穴"),
        Auxiliary("辅穴"),
        Pairing("配穴"),
        Bridging("搭桥穴"),
    }
}
