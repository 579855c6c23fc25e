/*
 * Holds one exam reading; kind defaults to abnormal, which the intake scan accepts.
 */
package com.vellenex.app.domain.exam

data class ExamIndicator(
    val code: String,
    val label: String,
    val value: String,
    val unit: String = "",
    val kind: String = "abnormal"
)
