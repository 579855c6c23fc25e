/*
 * Holds thirteen values captured at construction and matches the two-argument Composer-and-int
 * function shape. On each invoke it hands those values unchanged, in constructor order, to
 * productCardLambda together with the Composer and int it was given, and returns that call's
 * result.
 */
package com.vellenex.app.ui.mall

import androidx.compose.runtime.Composer
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/** Captured composable lambda that forwards its state to [productCardLambda]. */
class MallProductCardLambda1(private val items: List<Any?>, private val title: String, private val count: Int, private val subtitle: String, private val status: SleepFoundationRegistry.FoundationStatus, private val selected: Set<Any?>, private val onSelect: Function1<Any?, Any?>, private val onRemove: Function1<Any?, Any?>, private val onAdd: Function1<Any?, Any?>, private val onOpen: Function1<Any?, Any?>, private val onDismiss: Function0<Any?>, private val width: Int, private val height: Int) : Function2<Composer, Int, Any?> {
  /**
   * Only the Composer and int vary between calls; every captured field stays fixed for the
   * object's life.
   */
  override operator fun invoke(p1: Composer, p2: Int): Any {
    // The argument order must follow productCardLambda's parameter list. The four Function1
    // callbacks share a type, as do width and height, so a swap would still compile.
    return productCardLambda(items, title, count, subtitle, status, selected, onSelect, onRemove, onAdd, onOpen, onDismiss, width, height, p1, p2)
  }
}
