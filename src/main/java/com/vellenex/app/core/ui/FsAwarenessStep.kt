package com.vellenex.app.core.ui

/** 链条中的一个环节。 */
data class FsAwarenessStep(
    val key: String,
    val label: String,
    val value: String,
    val detail: String = "",
    val route: String? = null,
    /** 该环节是否已确立，默认 true。 */
    val established: Boolean = true,
)
