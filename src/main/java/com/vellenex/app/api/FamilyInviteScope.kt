/*
 * Defines the invite permission scope codes and pairs each with its Chinese display name.
 */
package com.vellenex.app.api

/** 邀请授权范围：取值与显示名 */
object FamilyInviteScope {
    const val PURCHASE = "purchase"
    const val DELIVERY = "delivery"
    const val SERVICE_ASSIST = "service_assist"
    const val HEALTH_SHARE = "health_share"

    /**
     * Keeps the four codes in a fixed order beside their labels.
     */
    val all: List<Pair<String, String>> = listOf(
        PURCHASE to "代为购买",
        DELIVERY to "收货代收",
        SERVICE_ASSIST to "服务协助",
        HEALTH_SHARE to "健康共享",
    )
}
