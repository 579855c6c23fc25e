package com.vellenex.app.ui.demo

/**
 * 投资人演示动线中的一站。
 */
data class DemoTourStop(
    val index: Int,
    val time: String,
    val title: String,
    val talk: String,
    val proof: String,
    val route: String?,
    val action: String = "进入此页",
)
