package com.vellenex.app.ui

/**
 * 共享模式下某一作业项的覆盖情况：是否已完成、记录是否足够。
 */
data class SharedCoverage(
    val itemId: String,
    val title: String,
    val done: Boolean,
    val sufficient: Boolean,
)
