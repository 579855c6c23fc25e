package com.vellenex.app.ble

import java.time.Instant

/** 女性周期配置。 */
data class WomenCycleConfig(val statusCode: Int, val statusLabel: String, val menseLength: Int, val interval: Int, val lastPeriodStart: Instant? = null)
