/*
 * Wraps twenty-three () -> Unit callbacks, an enabled flag, an onSelect callback and four Ints as
 * a composable block of type (Composer, Int) -> Unit. invoke forwards them all in declaration
 * order, with the Composer and change flags, to meScreenLambda6.
 */
package com.vellenex.app.ui.me

import androidx.compose.runtime.Composer

class MeScreenLambda6(
    val onAction1: () -> Unit,
    val onAction2: () -> Unit,
    val onAction3: () -> Unit,
    val onAction4: () -> Unit,
    val onAction5: () -> Unit,
    val onAction6: () -> Unit,
    val onAction7: () -> Unit,
    val onAction8: () -> Unit,
    val onAction9: () -> Unit,
    val onAction10: () -> Unit,
    val onAction11: () -> Unit,
    val onAction12: () -> Unit,
    val onAction13: () -> Unit,
    val onAction14: () -> Unit,
    val onAction15: () -> Unit,
    val onAction16: () -> Unit,
    val onAction17: () -> Unit,
    val enabled: Boolean,
    val onAction18: () -> Unit,
    val onAction19: () -> Unit,
    val onAction20: () -> Unit,
    val onAction21: () -> Unit,
    val onAction22: () -> Unit,
    val onSelect: (Long?) -> Unit,
    val onAction23: () -> Unit,
    val index: Int,
    val count: Int,
    val selected: Int,
    val total: Int,
) : Function2<Composer, @ParameterName(name = "\$changed") Int, Unit> {
    /**
     * enabled sits between onAction17 and onAction18, and onSelect between onAction22 and
     * onAction23. Positional order, not the numbering, must line up with the callee. index, count,
     * selected and total share the Int type, so a swap among them would compile unnoticed.
     */
    override operator fun invoke(composer: Composer, changed: Int) = meScreenLambda6(onAction1, onAction2, onAction3, onAction4, onAction5, onAction6, onAction7, onAction8, onAction9, onAction10, onAction11, onAction12, onAction13, onAction14, onAction15, onAction16, onAction17, enabled, onAction18, onAction19, onAction20, onAction21, onAction22, onSelect, onAction23, index, count, selected, total, composer, changed)
}
