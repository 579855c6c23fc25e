/*
 * Immutable doctor record; the license number defaults to empty and multi-site filing to null.
 */
package com.vellenex.app.data.tcm

data class ClinicDoctor(
    val name: String,            // 医生姓名
    val title: String,
    val scope: String,           // 擅长
    val registeredAt: String,
    val licenseNo: String = "",  // 执业证号
    val multiSiteFiling: String? = null, // 多地点执业备案
)
