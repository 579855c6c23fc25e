package com.vellenex.app.core.ui

/**
 * 以分为单位的价格转为带 ¥ 的展示文本：整元不显示小数，否则保留 2 位小数。
 */
fun fsYuan(fen: Int): String = if (fen % 100 == 0) "¥${fen / 100}" else "¥%.2f".format(fen / 100f)
