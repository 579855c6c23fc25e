/*
 * Shared mutable slot holding a product id preset before mall navigation; starts null.
 */
package com.vellenex.app.ui.mall

/**
 * 商城跳转意图：本次跳转预置的单品 id。
 */
object MallIntent {
    var initialProductId: String? = null
}
