package com.vellenex.app.core.ui

/** 链终端的证据状态戳数据 */
data class FsAwarenessStampData(val terminal: String, val state: FsAwarenessState, val detail: String)
