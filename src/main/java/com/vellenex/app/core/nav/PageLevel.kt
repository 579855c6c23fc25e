package com.vellenex.app.core.nav

/** 路由的层级上下文。 */
data class PageLevel(val tab: String, val section: String?, val parent: String, val depth: Int)
