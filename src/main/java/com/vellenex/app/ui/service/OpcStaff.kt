package com.vellenex.app.ui.service

/** 人员图谱条目。 */
data class OpcStaff(val name: String, val role: String, val skill: String, val onDuty: String)
