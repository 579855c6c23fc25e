package com.vellenex.app.core.ui

/** 链终端证据状态 */
enum class FsAwarenessState { Synced, Stale, Unbound, Rd }
