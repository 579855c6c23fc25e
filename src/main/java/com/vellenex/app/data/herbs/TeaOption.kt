package com.vellenex.app.data.herbs

/** 定制选项 */
data class TeaOption(val id: String, val label: String, val hint: String = "")
