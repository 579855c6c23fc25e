package com.vellenex.app.data.mock

/** MeasureKit 的 mock 数据，不接真实接口。 */
object MockMeasureKit {
    /**
     * Computed once, on first access to MockMeasureKit, then reused.
     */
    val monitorSettings: List<MonitorSetting> = getMonitorSettings()
}
