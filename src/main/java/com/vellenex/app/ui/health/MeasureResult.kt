package com.vellenex.app.ui.health

import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.RuleVerdict
import com.vellenex.app.data.model.DerivedKind

/**
 * 测量结果。
 *
 * - [value] 显示用的数值字符串
 * - [at] 显示用时间字符串
 * - [lowConfidence] 为 true 时 UI 显示"可信度低"角标
 */
data class MeasureResult(
  val key: MetricKey,
  val name: String,
  val value: String,
  val unit: String,
  val derivedKind: DerivedKind,
  val cLevel: Boolean,
  val verdict: RuleVerdict?,
  val at: String,
  val lowConfidence: Boolean = false,
)
