package com.vellenex.app.ui

import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.tcm.DiseaseFocusStore

/** The state the goal page and the plan page leave behind: a sleep goal and a started self plan with today's tasks. */
internal object PlanFixture {
    const val DISEASE = "cond-501"

    fun selectSleepGoal(): String {
        val sid = SubjectSession.currentId.value
        JourneyStore.selectGoal(sid, "本人", "goal-sleep", "睡得更稳", "sleep")
        return sid
    }

    /** Focuses the plan's condition as the condition page's "关注此病种" does. */
    fun focusCondition() {
        if (!DiseaseFocusStore.isFocused(DISEASE)) DiseaseFocusStore.toggle(DISEASE)
    }

    /** Starts the self plan as app/plan's "启动自管方案" does; returns today's tasks. */
    fun startSelfPlan(): List<Task> {
        val sid = selectSleepGoal()
        JourneyStore.ensureSelfPlan(sid, DISEASE)
        JourneyStore.ensureTodayTasks(sid, hasBoundDevice = true)
        return JourneyStore.todayTasks(sid)
    }
}
