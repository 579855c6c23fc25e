package com.vellenex.app.core.nav

import com.vellenex.app.core.subject.PageKind

/**
 * 一条页面登记：编号、路由、标题与可选的页面类型。
 */
data class AppPage(val id: String, val route: String, val title: String, val kind: PageKind? = null)
