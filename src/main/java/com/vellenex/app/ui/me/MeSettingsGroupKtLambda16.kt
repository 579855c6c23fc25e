/*
 * Wraps a no-argument callback as a class holding eight captured values, which invoke hands to
 * lambda16 in declaration order, returning its result unchanged.
 */
package com.vellenex.app.ui.me

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MeSettingsGroupKtLambda16(
    val onResult: (String) -> Unit,
    val scope: CoroutineScope,
    val state2: MutableState<*>,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val state5: MutableState<*>,
    val context: Context,
    val state7: MutableState<*>,
) : Function0<Any?> {
    /**
     * Because the state fields share one type, an order mistake here still compiles.
     */
    override fun invoke(): Any? =
        lambda16(onResult, scope, state2, state3, state4, state5, context, state7)
}
