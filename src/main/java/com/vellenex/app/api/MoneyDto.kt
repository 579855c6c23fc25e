package com.vellenex.app.api

/** 金额 */
data class MoneyDto(val amount: Int = 0, val currency: String = "CNY")
