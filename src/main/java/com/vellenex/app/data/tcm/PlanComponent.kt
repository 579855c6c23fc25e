/*
 * One plan item, with its price in whole fen; kind defaults to 服务, and items are required unless
 * marked otherwise.
 */
package com.vellenex.app.data.tcm

data class PlanComponent(
    val name: String,
    val priceFen: Int,
    val note: String,
    val kind: String = "服务",
    val required: Boolean = true,   // 是否必选
)
