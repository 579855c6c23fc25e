package com.vellenex.app.data.mock

/** 一个组织租户 */
data class GroupTenant(val id: String, val name: String, val contractNo: String, val planName: String, val period: String, val seatsTotal: Int, val seatsUsed: Int, val status: String, val adminName: String, val supportPhone: String)
