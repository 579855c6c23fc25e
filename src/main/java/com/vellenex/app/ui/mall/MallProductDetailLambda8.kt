/*
 * Holds sixteen values for a product-detail column, among them a SharedPreferences handle and two
 * MutableState holders, and matches the Function3 shape with a ColumnScope receiver. On each
 * invoke it passes them unchanged to mallProductDetailColumn with the scope, Composer and int it
 * receives. The state objects are passed by reference, so any write the callee makes is seen by
 * every other holder of them.
 */
package com.vellenex.app.ui.mall

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.data.content.ProductProfile
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.model.WuMethod
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

/** Captured column-content lambda that forwards its state to [mallProductDetailColumn]. */
class MallProductDetailLambda8(private val product: MallProduct, private val info: FitInfo?, private val flag: Boolean, private val onFirst: Function1<Any?, Any?>, private val profile: ProductProfile?, private val preferences: SharedPreferences, private val state: MutableState<Any?>, private val state1: MutableState<Any?>, private val onSecond: Function1<Any?, Any?>, private val method: WuMethod, private val onThird: Function0<Any?>, private val onFourth: Function0<Any?>, private val onFifth: Function0<Any?>, private val onSixth: Function0<Any?>, private val onSeventh: Function0<Any?>, private val onEighth: Function0<Any?>) : Function3<ColumnScope, Composer, Int, Any?> {
  /**
   * The scope, Composer and int come from the caller at each invocation; nothing else changes
   * between calls.
   */
  override operator fun invoke(p1: ColumnScope, p2: Composer, p3: Int): Any {
    // Six adjacent Function0 callbacks mean the order here alone decides which action each
    // parameter receives, and a misordering compiles.
    return mallProductDetailColumn(product, info, flag, onFirst, profile, preferences, state, state1, onSecond, method, onThird, onFourth, onFifth, onSixth, onSeventh, onEighth, p1, p2, p3)
  }
}
