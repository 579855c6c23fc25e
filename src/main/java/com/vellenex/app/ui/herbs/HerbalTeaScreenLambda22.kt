/*
 * Packages the values that one composable content block of the herbal tea screen needs, so it can
 * be passed as a Compose-callable function and run later.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.herbs.HerbalTeaSku
import kotlinx.coroutines.CoroutineScope

/**
 * Captured values are fixed at construction and passed on, in the same order, on every call.
 */
internal class HerbalTeaScreenLambda22(
    private val index: Int,
    private val sku: HerbalTeaSku,
    private val dialogState: MutableState<HerbalTeaDetailState?>,
    private val errorState: MutableState<String?>,
    private val enabled: Boolean,
    private val inStock: Boolean,
    private val onSelect: (HerbalTeaSku) -> Unit,
    private val items: List<HerbalTeaSku>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val services: ServiceLocator,
    private val cartState: State<CartState>,
    private val label: String,
    private val onDismiss: () -> Unit
) : Function2<Composer, Int, Unit> {
    /**
     * `changed` is the Compose bitmask of which inputs changed, and it is passed through untouched
     * along with the composer.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Adding a captured value means adding it both here and to the constructor, in matching
        // position.
        invokeHerbalTeaScreenLambda22(index, sku, dialogState, errorState, enabled, inStock, onSelect, items, context, scope, services, cartState, label, onDismiss, composer, changed)
    }
}
