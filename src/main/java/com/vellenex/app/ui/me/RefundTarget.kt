package com.vellenex.app.ui.me

/** 退款目标：订单与子订单标识，以及剩余可退金额（分）。 */
data class RefundTarget(
  val title: String,
  val localOrderId: String,
  val localSubOrderId: String,
  val serverSubOrderId: String,
  val remainingFen: Int
)
