package com.vellenex.app.ui.mall

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** 商品视觉：底色 + 图标 + 前景色。 */
data class ProductVisual(val tint: Color, val icon: ImageVector, val fg: Color)
