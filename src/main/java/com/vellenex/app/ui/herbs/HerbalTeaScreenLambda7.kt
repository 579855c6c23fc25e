/*
 * Wraps a no-argument action for the herbal tea screen, capturing the selection callback, stock
 * and enabled flags, dialog and error state, cart state and a coroutine scope.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.herbs.HerbalTeaSku
import kotlinx.coroutines.CoroutineScope

internal class HerbalTeaScreenLambda7(
    private val enabled: Boolean,
    private val onSelect: (HerbalTeaSku) -> Unit,
    private val inStock: Boolean,
    private val items: List<HerbalTeaSku>,
    private val context: Context,
    private val sku: HerbalTeaSku,
    private val scope: CoroutineScope,
    private val dialogState: MutableState<HerbalTeaDetailState?>,
    private val errorState: MutableState<String?>,
    private val services: ServiceLocator,
    private val cartState: State<CartState>
) : Function0<Unit> {
    /**
     * Every captured value is forwarded, in constructor order, to invokeHerbalTeaScreenLambda7, so
     * a new capture must be added to both lists.
     */
    override fun invoke() {
        invokeHerbalTeaScreenLambda7(enabled, onSelect, inStock, items, context, sku, scope, dialogState, errorState, services, cartState)
    }
}
