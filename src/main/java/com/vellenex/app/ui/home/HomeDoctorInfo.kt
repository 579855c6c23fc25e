package com.vellenex.app.ui.home

import com.vellenex.app.core.ui.FsTone

/** 医生卡的信息：状态条 + 副行文案 + 主按钮。 */
data class HomeDoctorInfo(
    val title: String,
    val status: String,
    val tone: FsTone,
    val subtitle: String,
    val cta: String,
    /** 机构等级，可为 null。 */
    val orgTier: String?,
)
