package com.vellenex.app.data.content

/** 一步的标签与说明。 */
data class WanfangStep(val label: String, val detail: String)
