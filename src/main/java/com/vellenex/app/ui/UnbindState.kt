package com.vellenex.app.ui

/** In-flight multi-step unbind. */
data class UnbindState(
    val id: String,
    val name: String,
    val boundSince: String,
    val step: UnbindStep,
)
