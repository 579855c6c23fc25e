/*
 * Reads the user's sex, height, weight and age from SharedPreferences and checks that each value
 * falls within its range.
 */
package com.vellenex.app.domain

import android.content.Context

import com.vellenex.app.ble.UserProfile

/**
 * 用户体测参数的本机存储（SharedPreferences，每次调用实时读取）。
 */
object BodyProfileStore {
  private const val PREFS = "user_profile"

  fun read(context: Context): UserProfile {
    val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    // Missing keys default to -1 or 0. Both are outside the accepted ranges, so a profile that was
    // never saved is incomplete.
    return UserProfile(
      sex = prefs.getInt("sex", -1),
      heightCm = prefs.getInt("height", 0),
      weightKg = prefs.getInt("weight", 0),
      age = prefs.getInt("age", 0),
    )
  }

  /** 体测四项均在有效区间内。 */
  fun isComplete(profile: UserProfile): Boolean =
    profile.sex in 0..1 &&
      profile.heightCm in 100..250 &&
      profile.weightKg in 20..300 &&
      profile.age in 5..120

  /** 按当前存储判断体测参数是否完整。 */
  fun isComplete(context: Context): Boolean = isComplete(read(context))

}
