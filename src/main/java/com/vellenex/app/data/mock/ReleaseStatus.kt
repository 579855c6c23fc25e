package com.vellenex.app.data.mock

/** 发布状态。 */
enum class ReleaseStatus { Released, Hold }
