package com.vellenex.app.domain

/**
 * 消息条目（纯数据）。
 */
data class AppMessage(
  val title: String,
  val body: String,
  val atMillis: Long,
  val kind: String,
)
