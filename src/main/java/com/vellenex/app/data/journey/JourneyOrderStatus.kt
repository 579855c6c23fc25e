package com.vellenex.app.data.journey

/** 订单状态。 */
enum class JourneyOrderStatus { AwaitingPayment, Paid, Cancelled, Unknown }
