/*
 * Holds one process-wide value for the sub-tab to open first; null means none.
 */
package com.vellenex.app.ui.clinical

/**
 * 进程内单例，保存进入时要打开的初始子 Tab。
 */
object ClinicalRxTabIntent {
    var initial: String? = null
}
