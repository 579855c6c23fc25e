/*
 * Bundles fourteen values a shell composable needs into one object that can be called with a
 * Composer and an int of change flags, so the rendering step can be stored and invoked later. Each
 * call passes every stored value unchanged, plus the composer and flags it receives, to
 * appShellLambda16; nothing is kept between calls beyond what the constructor took.
 */
package com.vellenex.app.core.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.core.ui.FsToastHostState
import com.vellenex.app.data.store.CartItem
import kotlinx.coroutines.CoroutineScope

// Composable lambda of the app shell; holds its captured state and forwards to appShellLambda16.
class AppShellLambda16(
    private val expanded: Boolean,
    private val content: @Composable () -> Unit,
    private val scope: CoroutineScope,
    private val text: String,
    private val toastHostState: FsToastHostState,
    private val enabled: Boolean,
    private val onSelect: (String) -> Unit,
    private val selected: Boolean?,
    private val onBack: () -> Unit,
    private val onTabChange: (String) -> Unit,
    private val visible: Boolean,
    private val showSheet: MutableState<Boolean>,
    private val cart: State<List<CartItem>>,
    private val currentDestination: State<String?>,
) : (Composer?, Int) -> Unit {
    /**
     * Arguments go by name, so reordering the fields cannot misroute them; showSheet, cart and
     * currentDestination pass as holders, not values, so this call never reads them.
     */
    override fun invoke(composer: Composer?, changed: Int): Unit = appShellLambda16(
        expanded = expanded,
        content = content,
        scope = scope,
        text = text,
        toastHostState = toastHostState,
        enabled = enabled,
        onSelect = onSelect,
        selected = selected,
        onBack = onBack,
        onTabChange = onTabChange,
        visible = visible,
        showSheet = showSheet,
        cart = cart,
        currentDestination = currentDestination,
        composer = composer,
        changed = changed,
    )
}
