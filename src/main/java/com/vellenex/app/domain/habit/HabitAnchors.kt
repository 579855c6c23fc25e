/*
 * Maps each TimeWindow to a longer reminder phrase and a short tag. Both whens list every value
 * with no else, so any new TimeWindow value needs a text in both.
 */
package com.vellenex.app.domain.habit

import com.vellenex.app.data.model.TimeWindow

/**
 * 行为锚点：计划时段 → 习惯提醒话术。
 *
 * 纯函数无 Android 依赖；文案集中于此。
 */
object HabitAnchors {
    /**
     * 计划时段的展示话术。
     */
    fun label(window: TimeWindow): String = when (window) {
        TimeWindow.Morning -> "起床后 / 早餐后"
        TimeWindow.Day -> "午餐后 / 午后"
        TimeWindow.Evening -> "睡前 1 小时"
        TimeWindow.Any -> "不限时段"
    }

    /**
     * 简短标签。
     */
    fun short(window: TimeWindow): String = when (window) {
        TimeWindow.Morning -> "起床后"
        TimeWindow.Day -> "午后"
        TimeWindow.Evening -> "睡前"
        TimeWindow.Any -> "随时"
    }
}
