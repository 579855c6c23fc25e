/*
 * Captures fourteen values: a product, a name, eight callbacks, a flag and three ints. On each
 * invoke it passes them in constructor order to mallProductDetailButton with the Composer and int
 * it was given, and returns that call's result.
 */
package com.vellenex.app.ui.mall

import androidx.compose.runtime.Composer
import com.vellenex.app.data.mock.MallProduct
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/** Captured composable lambda that forwards its state to [mallProductDetailButton]. */
class MallProductDetailLambda9(private val product: MallProduct, private val name: String, private val onFirst: Function0<Any?>, private val onSecond: Function0<Any?>, private val onThird: Function0<Any?>, private val onFourth: Function0<Any?>, private val onFifth: Function0<Any?>, private val onSixth: Function0<Any?>, private val flag: Boolean, private val onSeventh: Function0<Any?>, private val onEighth: Function1<Any?, Any?>, private val width: Int, private val height: Int, private val depth: Int) : Function2<Composer, Int, Any?> {
  /**
   * No work happens here; only the Composer and int differ from call to call.
   */
  override operator fun invoke(p1: Composer, p2: Int): Any {
    // Seven Function0 callbacks, and likewise the three trailing ints, share types, so position
    // alone ties each to its parameter.
    return mallProductDetailButton(product, name, onFirst, onSecond, onThird, onFourth, onFifth, onSixth, flag, onSeventh, onEighth, width, height, depth, p1, p2)
  }
}
