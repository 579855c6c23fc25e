/*
 * Three judgement layers, each carrying a fixed display label string.
 */
package com.vellenex.app.data.mock

enum class JudgementLayer(val label: String) {
    Zang("藏神"),
    Zhou("轴神"),
    Zong("总神"),
}
