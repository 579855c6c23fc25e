/*
 * Works out a referral's display state from an Escalation.Case and turns each state into
 * user-facing text. stateOf checks closure first, then arrival, and only then the case's age
 * against the 72-hour threshold. detail takes that state plus an optional recommended arrival
 * window.
 */
package com.vellenex.app.domain.clinical

/**
 * 转诊/转院进度与超时提示。
 *
 * 进度依据外部机构回传的到诊数据：客户端只读展示。超过 72 小时仍未
 * 被机构记录回流，只提示用户携带原回执联系机构核实。
 */
object ReferralProgress {
    /** 超过该时长仍未收到机构到诊回流即提示用户联系机构核实。 */
    const val INSTITUTION_RECORD_HOURS: Long = 72

    enum class State(val label: String) {
        AwaitingArrival("待机构确认到诊"),
        Arrived("已到诊（机构记录）"),
        Overdue("超时未同步"),
        ClosedNoShow("已关闭（未到诊）"),
        Closed("已结束"),
    }

    /**
     * 依据升级单事实推断当前进度。仅 [Escalation.Case.closedReason] 为 `no_show`
     * 判定为未到诊关闭，其余关闭一律按"已结束"呈现。[nowMillis] 默认为当前时间，
     * 可注入固定时钟以便断言超时边界。
     */
    fun stateOf(case: Escalation.Case, nowMillis: Long = System.currentTimeMillis()): State {
        // The no_show reason is checked before status and arrival. So any case with that reason
        // shows as ClosedNoShow, even if its status is not "closed" or an arrival time is set.
        if (case.closedReason == "no_show") return State.ClosedNoShow
        if (case.status == "closed") return State.Closed
        // 仅当机构回流同步到诊记录（arrivedAtMillis 有值）才算已到诊。
        if (case.arrivedAtMillis != null) return State.Arrived
        // Integer division truncates the age. At 71h59m the age is 71, giving AwaitingArrival; at
        // exactly 72h the case becomes Overdue. If nowMillis is earlier than createdAt, the age is
        // negative and the case stays awaiting.
        val ageHours = (nowMillis - case.createdAtMillis) / 3_600_000L
        return if (ageHours >= INSTITUTION_RECORD_HOURS) State.Overdue else State.AwaitingArrival
    }

    /** 用户面可读的一段进度说明。 */
    fun detail(state: State, withinHours: Int?): String = when (state) {
        // Only this state uses withinHours. When it is null, the text falls back to 24 hours.
        State.AwaitingArrival ->
            "已提交，等待机构同步到诊记录（建议 ${withinHours ?: 24} 小时内到诊）。" +
                "到诊后由机构记录回流到病历与用药，不用截图代替记录。"
        State.Arrived -> "机构已同步到诊记录；具体诊断、处方与用药以机构病历为准，" +
            "平台只做同步，不改写医疗内容。"
        State.Overdue ->
            "超过 $INSTITUTION_RECORD_HOURS 小时仍未收到机构到诊记录：请携回执联系机构核实。" +
                "平台不据此判定未就诊，也不再重复提醒。"
        State.ClosedNoShow ->
            "机构同步未到诊，本单已关闭。如仍有就医提醒，请重新发起转诊或直接就医，" +
                "不要等待原回执。"
        State.Closed -> "本单已结束；如再次出现就医提醒，请重新发起转诊。"
    }
}
