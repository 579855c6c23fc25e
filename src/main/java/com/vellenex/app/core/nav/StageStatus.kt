/*
 * Four stage states, each carrying the Chinese label shown for it.
 */
package com.vellenex.app.core.nav

/** 阶段状态。 */
enum class StageStatus(val label: String) {
    Done("已完成"), Active("进行中"), Waiting("等待"), Pending("未开始"),
}
