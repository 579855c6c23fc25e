/*
 * Captures a callback, six mutable state holders, a coroutine scope and a string for a column
 * inside the steady plan section. Whenever the column content runs, it forwards them with the
 * column scope, composer and changed flags to a body function in A84SteadyPlanSectionKt.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// Holds the values captured by a column content lambda of the steady plan section and forwards them to its body.
class A84SteadyPlanSectionKtExternalSyntheticLambda7 : Function3<ColumnScope, Composer, Int, Any?> {
    @JvmField val `f$0`: Function1<*, *>?
    @JvmField val `f$1`: MutableState<*>?
    @JvmField val `f$2`: MutableState<*>?
    @JvmField val `f$3`: MutableState<*>?
    @JvmField val `f$4`: CoroutineScope?
    @JvmField val `f$5`: String?
    @JvmField val `f$6`: MutableState<*>?
    @JvmField val `f$7`: MutableState<*>?
    @JvmField val `f$8`: MutableState<*>?

    constructor(callback: Function1<*, *>?, state: MutableState<*>?, secondState: MutableState<*>?, thirdState: MutableState<*>?, scope: CoroutineScope?, text: String?, fourthState: MutableState<*>?, fifthState: MutableState<*>?, sixthState: MutableState<*>?) {
        this.`f$0` = callback
        this.`f$1` = state
        this.`f$2` = secondState
        this.`f$3` = thirdState
        this.`f$4` = scope
        this.`f$5` = text
        this.`f$6` = fourthState
        this.`f$7` = fifthState
        this.`f$8` = sixthState
    }

    /**
     * Nine fields come before the three invoke arguments, and the body takes them by position. The
     * six state fields share one type, so reordering them would compile yet silently swap which
     * holder the body reads or writes.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Any? {
        return A84SteadyPlanSectionKt.`$r8$lambda$zD9JtnfKYk_OEAI_9HEIcHrnWSQ`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, columnScope, composer, changed)
    }
}
