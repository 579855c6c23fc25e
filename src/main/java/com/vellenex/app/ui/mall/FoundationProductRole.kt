package com.vellenex.app.ui.mall

/** 商品在底座规则中的角色。 */
enum class FoundationProductRole { Foundation, Disease, Neutral }
