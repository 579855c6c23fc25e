/*
 * Turns a stage name, a completion ratio and an observation-window flag into a title and body
 * pair. Without a full window it returns fixed reassurance and ignores the ratio. Otherwise it
 * picks text by ratio and appends the stage.
 */
package com.vellenex.app.domain.habit

/**
 * 习惯叙事状态 → 用户可见文案。
 * 把「完成比例 + 当前阶段」翻译成温和的话术；纯函数便于测试。
 */
object HabitNarrative {
    // 一句标题 + 一句说明，由调用方渲染。
    data class Line(val title: String, val body: String)

    /**
     * 生成习惯叙事。stageName 可空（未识别）；doneRatio 为完成比例；hasWindow=是否有完整观察窗口。
     */
    fun of(stageName: String?, doneRatio: Double, hasWindow: Boolean): Line {
        /**
         * Null, empty or all-blank names become 未识别.
         */
        val stage = stageName?.trim().orEmpty().ifEmpty { "未识别" }

        // 没有完整观察窗口：不下判断。
        if (!hasWindow) {
            return Line(
                title = "你已经在观察自己的身体",
                body = "还没有形成完整的观察窗口。先连续记录几天，再谈稳不稳；现在不需要评价自己。",
            )
        }

        val (title, body) = when {
            // Thresholds are inclusive and checked from the top, so 0.8 gets the first text, 0.65
            // the second, and 0.3 or NaN falls to the last.
            doneRatio >= 0.8 -> "你已经是把稳态放进日常的人" to
                "这一段时间的动作基本按计划完成，说明它已经开始成为生活的一部分。"
            doneRatio >= 0.5 -> "你正在成为按节律生活的人" to
                "有几天做到了，也有几天没做到；这属于正常波动，下一步只调整一件事即可。"
            else -> "你已经开始为自己留出时间" to
                "完成得不多，但记录本身已经是开始。先保留最小的一件，不必补齐全部。"
        }
        return Line(title, "$body 当前阶段：$stage；阶段推进只调整每天要做的事，不改变诊断与用药。")
    }
}
