/*
 * Defines one herb record with a computed member, `brief`, that gives a short preview string.
 */
package com.vellenex.app.data.archive

/**
 * 中药方剂药典 · 数据模型。
 * brief 取 summary（为空白时取 indications），换行替换为空格，截取前 60 字。
 */
data class HerbEntry(
    val id: String, val name: String,
    val dept: String, val category: String,
    val alias: String = "",
    val nature: String = "", val indications: String = "", val note: String = "",
    val summary: String = "", val sources: List<String> = emptyList(), val text: String = "",
) {
    /**
     * Recomputed on every read: with a blank summary and indications "A\nB", brief is "A B";
     * longer text keeps only its first 60 characters.
     */
    val brief: String
        get() = (if (summary.isBlank()) indications else summary).replace('\n', ' ').take(60)
}
