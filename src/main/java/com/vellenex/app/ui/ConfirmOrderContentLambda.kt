/*
 * Stores a title, seven callbacks and the two `$changed` integers when constructed, then on each
 * invoke passes them to confirmOrderScreenContent.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composer

/** 确认下单：内容构造 -> confirmOrderScreenContent。 */
private class ConfirmOrderContentLambda(
    private val title: String,
    private val onBack: () -> Unit,
    private val onEdit: () -> Unit,
    private val onAddressClick: () -> Unit,
    private val onPackageClick: () -> Unit,
    private val onToggle: (String) -> Unit,
    private val onSubmit: () -> Unit,
    private val onRetry: () -> Unit,
    private val `$changed`: Int,
    private val `$changed1`: Int
) : Function2<Composer, Int, Unit> {

    override fun invoke(p1: Composer, p2: Int) {
        // Captured fields go first, in constructor order; the Composer and Int handed in by the
        // caller are appended last.
        confirmOrderScreenContent(title, onBack, onEdit, onAddressClick, onPackageClick, onToggle, onSubmit, onRetry, `$changed`, `$changed1`, p1, p2)
    }
}
