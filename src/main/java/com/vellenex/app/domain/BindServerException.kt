package com.vellenex.app.domain

/** 绑定失败的服务器响应；conflict 标出绑定关系冲突。 */
class BindServerException(
  message: String,
  val conflict: Boolean = false,
) : Exception(message)
