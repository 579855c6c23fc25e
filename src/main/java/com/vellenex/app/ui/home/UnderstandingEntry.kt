package com.vellenex.app.ui.home

// “我理解到的你”条目：标签与跳转路由。
internal data class UnderstandingEntry(val label: String, val route: String)
