package com.vellenex.app.data.archive

/** 药典条目；name 可能带括号注释 */
data class PharmacopoeiaEntry(
    val id: Int,
    val name: String,
    val pinyin: String = "",
    val latin: String = "",
    val nature: String = "",
    val functions: String = "",
    val source: String = ""
) {
    /** 去括号后的基础名 */
    val baseName: String get() = name.substringBefore("（").substringBefore("(").trim()
}
