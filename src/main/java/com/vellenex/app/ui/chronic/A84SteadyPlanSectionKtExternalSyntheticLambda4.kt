/*
 * Wraps a no-argument action of the steady plan section. It keeps a steady action, a string, a
 * coroutine scope and four mutable state holders, and on invoke passes all seven to a body
 * function in A84SteadyPlanSectionKt.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.runtime.MutableState

import com.vellenex.app.api.SteadyActionDto

import kotlinx.coroutines.CoroutineScope

// Holds the values captured by an action callback of the steady plan section and forwards them to its body.
class A84SteadyPlanSectionKtExternalSyntheticLambda4 : Function0<Any?> {
    @JvmField val `f$0`: SteadyActionDto?
    @JvmField val `f$1`: String?
    @JvmField val `f$2`: MutableState<*>?
    @JvmField val `f$3`: CoroutineScope?
    @JvmField val `f$4`: MutableState<*>?
    @JvmField val `f$5`: MutableState<*>?
    @JvmField val `f$6`: MutableState<*>?

    constructor(action: SteadyActionDto?, text: String?, state: MutableState<*>?, scope: CoroutineScope?, secondState: MutableState<*>?, thirdState: MutableState<*>?, fourthState: MutableState<*>?) {
        this.`f$0` = action
        this.`f$1` = text
        // The MutableState fields refer to the same holders the caller passed in, so any write
        // through them is visible to every other reader of those holders.
        this.`f$2` = state
        this.`f$3` = scope
        this.`f$4` = secondState
        this.`f$5` = thirdState
        this.`f$6` = fourthState
    }

    override fun invoke(): Any? {
        return A84SteadyPlanSectionKt.`$r8$lambda$fihM8kPK_lw5aViN_0HllZBWKN4`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`)
    }
}
