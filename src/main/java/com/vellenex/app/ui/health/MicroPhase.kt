package com.vellenex.app.ui.health

/** 微体检状态机：Idle(未开始) / Running(测试中) / Done(已完成)。 */
enum class MicroPhase {
  /**
   * Declaration order fixes the ordinals: Idle 0, Running 1, Done 2.
   */
  Idle,
  Running,
  Done,
}
