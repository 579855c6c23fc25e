package com.vellenex.app.core.nav

import androidx.compose.ui.graphics.vector.ImageVector

/** 导航入口：路由、标签与图标。 */
private data class NavEntry(val route: String, val label: String, val icon: ImageVector)
