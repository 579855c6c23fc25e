package com.vellenex.app.data.tcm

/** 「方案与费用」套餐拆分。 */
data class PlanPackage(val tier: String, val name: String, val weeks: Int, val priceFen: Int, val components: List<PlanComponent>)
