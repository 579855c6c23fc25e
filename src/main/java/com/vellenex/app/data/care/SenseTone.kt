/*
 * Three feedback judgements, stored by constant name, so renaming one drops its saved entries.
 */
package com.vellenex.app.data.care

/** 用户反馈的判断。 */
enum class SenseTone(val label: String) {
    Better("更好"),
    Same("差不多"),
    Worse("更差"),
}
