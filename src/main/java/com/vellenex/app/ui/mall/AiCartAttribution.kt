package com.vellenex.app.ui.mall

/** 已加购商品的 AI 归因（recId + scene） */
data class AiCartAttribution(val recId: String, val scene: String)
