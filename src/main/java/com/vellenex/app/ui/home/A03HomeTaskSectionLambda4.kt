/*
 * Packs the arguments of one home task section into a Compose content lambda taking a ColumnScope,
 * a Composer and an Int. Calling it forwards every captured value unchanged to
 * a03HomeTaskSectionContent4.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.vellenex.app.domain.theory.SteadyFramework

class A03HomeTaskSectionLambda4(
  private val index: Int,
  private val items: List<Any>,
  private val startIndex: Int,
  private val endIndex: Int,
  private val onClick: (Any?) -> Any?,
  private val expanded: Boolean,
  private val followUps: List<Any>,
  private val showAll: Boolean,
  private val onToggle: (Any?) -> Any?,
  private val total: Int,
  private val onDone: (Any?) -> Any?,
  private val onSkip: (Any?) -> Any?,
  private val block: SteadyFramework.StageBlock,
) : (ColumnScope, Composer, Int) -> Any? {
  /**
   * Captured fields are passed first, in constructor order, then the scope, composer and int
   * received at call time; a03HomeTaskSectionContent4 must declare its parameters in this order.
   */
  override fun invoke(p1: ColumnScope, p2: Composer, p3: Int): Any? =
      a03HomeTaskSectionContent4(
          index,
          items,
          startIndex,
          endIndex,
          onClick,
          expanded,
          followUps,
          showAll,
          onToggle,
          total,
          onDone,
          onSkip,
          block,
          p1,
          p2,
          p3,
      )
}
