package com.vellenex.app.ui.family

/** 权限定义 */
data class PermDef(val key: String, val label: String, val purpose: String)
