package com.vellenex.app.domain

/** 绑定状态 */
enum class BindState {
  /** 未绑定 */
  UNBOUND,

  /** 绑定中 */
  BINDING,

  /** 已绑定 */
  BOUND,

  /** 已断开 */
  DISCONNECTED,

  /** 解绑中 */
  UNBINDING,
}
