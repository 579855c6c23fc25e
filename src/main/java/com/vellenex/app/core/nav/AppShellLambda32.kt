/*
 * Wraps eight captured values into a callable that also takes PaddingValues from its caller, along
 * with the composer and change flags, and hands them all to appShellLambda32. Unlike
 * AppShellLambda16, it carries selected and cartCount as State holders.
 */
package com.vellenex.app.core.nav

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// Composable lambda taking the scaffold's padding; holds its captured state and forwards to appShellLambda32.
class AppShellLambda32(
    private val expanded: Boolean,
    private val showSheet: MutableState<Boolean>,
    private val enabled: Boolean,
    private val text: String,
    private val onSelect: (String) -> Unit,
    private val selected: State<Boolean>,
    private val cartCount: State<Int>,
    private val content: @Composable () -> Unit,
) : (PaddingValues, Composer?, Int) -> Unit {
    /**
     * Padding arrives per call as p1 rather than being captured, so each invocation can supply
     * different insets.
     */
    override fun invoke(p1: PaddingValues, composer: Composer?, changed: Int): Unit = appShellLambda32(
        expanded = expanded,
        showSheet = showSheet,
        enabled = enabled,
        text = text,
        onSelect = onSelect,
        selected = selected,
        cartCount = cartCount,
        content = content,
        p1 = p1,
        composer = composer,
        changed = changed,
    )
}
