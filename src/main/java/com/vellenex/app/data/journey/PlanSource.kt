/*
 * Holds string constants marking an order's source; each value equals its name.
 */
package com.vellenex.app.data.journey

/** 订单来源标记。 */
object PlanSource {
    const val SelfPlan = "SelfPlan"
    const val Purchased = "Purchased"
    const val DoctorOrder = "DoctorOrder"
}
