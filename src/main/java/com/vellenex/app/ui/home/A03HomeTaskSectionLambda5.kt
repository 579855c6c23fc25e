/*
 * Captures a home task section's arguments, including the changed, changedExtra and defaults ints,
 * as a function of a Composer and an Int. Each call replays a03HomeTaskSectionContent5 with the
 * same stored values.
 */
package com.vellenex.app.ui.home

import androidx.compose.runtime.Composer
import com.vellenex.app.domain.theory.SteadyFramework

class A03HomeTaskSectionLambda5(
  private val items: List<Any>,
  private val index: Int,
  private val expanded: Boolean,
  private val followUps: List<Any>,
  private val showAll: Boolean,
  private val onClick: (Any?) -> Any?,
  private val block: SteadyFramework.StageBlock,
  private val onToggle: (Any?) -> Any?,
  private val onDone: (Any?) -> Any?,
  private val onSkip: (Any?) -> Any?,
  private val startIndex: Int,
  private val endIndex: Int,
  private val total: Int,
  private val changed: Int,
  private val changedExtra: Int,
  private val defaults: Int,
) : (Composer, Int) -> Any? {
  /**
   * The argument order differs from A03HomeTaskSectionLambda4: items comes before index and
   * onClick after showAll, and the three stored ints go ahead of the call-time composer and int.
   */
  override fun invoke(p1: Composer, p2: Int): Any? =
      a03HomeTaskSectionContent5(
          items,
          index,
          expanded,
          followUps,
          showAll,
          onClick,
          block,
          onToggle,
          onDone,
          onSkip,
          startIndex,
          endIndex,
          total,
          changed,
          changedExtra,
          defaults,
          p1,
          p2,
      )
}
