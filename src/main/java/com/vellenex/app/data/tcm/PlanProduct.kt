package com.vellenex.app.data.tcm

/** 自愿选配品：单品定价。 */
data class PlanProduct(val name: String, val why: String, val priceFen: Int)
