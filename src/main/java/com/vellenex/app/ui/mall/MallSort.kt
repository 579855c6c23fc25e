/*
 * Three sort choices for the mall list, each carrying its display label.
 */
package com.vellenex.app.ui.mall

enum class MallSort(val label: String) { Default("综合"), PriceAsc("价格↑"), PriceDesc("价格↓") }
