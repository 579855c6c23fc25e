package com.vellenex.app.ui.health

/**
 * 跨页面的测量请求：其他页面写入想测的指标代码（MetricKey.code），实时测量页读取一次后清空。
 */
object MeasureIntent {
    @Volatile
    var pending: String? = null

    /** Returns the requested metric code once; a second call gives null. */
    fun consume(): String? = synchronized(this) { pending.also { pending = null } }
}
