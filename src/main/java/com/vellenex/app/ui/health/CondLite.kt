package com.vellenex.app.ui.health

/** 只读的「需关注」条目。 */
data class CondLite(val id: String, val name: String, val statusLabel: String)
