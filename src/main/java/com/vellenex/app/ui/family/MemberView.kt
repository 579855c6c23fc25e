/*
 * Immutable display data for one family member, with a derived minor flag.
 */
package com.vellenex.app.ui.family

/** UI 用成员视图模型 */
data class MemberView(val id: String, val name: String, val age: Int, val gender: String, val relationLabel: String, val isSelf: Boolean, val avatarHue: Int) {
  /**
   * Ages 1 through 17 count as minor. For example, age 0 and age 18 both give false.
   */
  val minor: Boolean get() = age in 1..17
}
