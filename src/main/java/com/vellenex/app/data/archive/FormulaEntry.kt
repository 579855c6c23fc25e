/*
 * One formula record; optional text fields default to blank.
 */
package com.vellenex.app.data.archive

/** 方剂数据实体：分类 + 功效主治 + 组成 + 用法用量。 */
data class FormulaEntry(
    val id: String,
    val name: String,
    val category: String = "",
    val effect: String = "",
    val indication: String = "",
    val composition: String = "",
    val method: String = "",
) {
    /**
     * Effect, falling back to indication when blank, flattened to one line and capped at 60
     * characters.
     */
    val brief: String
        get() = (effect.ifBlank { indication }).replace('\n', ' ').take(60)
}
