/*
 * Holds eight captured values, including a coroutine scope and five states, and on invoke passes
 * them to lambda3 in declaration order as a no-argument callback.
 */
package com.vellenex.app.ui.me

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class MeSettingsGroupKtLambda3(
    val scope: CoroutineScope,
    val state1: MutableState<*>,
    val context: Context,
    val state3: MutableState<*>,
    val state4: MutableState<*>,
    val onResult: (String) -> Unit,
    val state6: MutableState<*>,
    val state7: MutableState<*>,
) : Function0<Any?> {
    override fun invoke(): Any? =
        lambda3(scope, state1, context, state3, state4, onResult, state6, state7)
}
