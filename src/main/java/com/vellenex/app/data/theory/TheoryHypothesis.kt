package com.vellenex.app.data.theory

/**
 * 理论主张·原主张（不写成确定性结论）。
 * [note] 为「尚待验证」脚注。
 */
data class TheoryHypothesis(
    val statement: String,                     // 原主张
    val support: String,                       // 支持证据
    val counter: String,                       // 反例 / 盲区
    val confounders: String,                   // 混杂因素
    val note: String,                          // 尚待验证脚注
)
