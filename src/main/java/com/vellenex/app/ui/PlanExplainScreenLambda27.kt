/*
 * Holds the same title, callbacks and flags as the other screen-content wrapper, but its Function2
 * invoke targets planExplainScreenContent1. The captured values never change after construction,
 * and only the Composer and the trailing Int are supplied per call.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composer

/** Forwards the captured arguments, the composer and the flags to [planExplainScreenContent1]. */
class PlanExplainScreenLambda27(
    private val `$title`: String,
    private val `$onBack`: () -> Unit,
    private val `$onSave`: () -> Unit,
    private val `$onOpenSettings`: () -> Unit,
    private val `$onShare`: () -> Unit,
    private val `$onSchedule`: () -> Unit,
    private val `$onClose`: () -> Unit,
    private val `$onStart`: () -> Unit,
    private val `$onStop`: () -> Unit,
    private val `$onRetry`: () -> Unit,
    private val `$onRefresh`: () -> Unit,
    private val `$onNoteChange`: (String) -> Unit,
    private val `$changed`: Int,
    private val `$changed1`: Int,
    private val `$default`: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The captured values go first in declaration order, then the call-time composer and p2. Keep
     * this order in step with planExplainScreenContent1's signature.
     */
    override fun invoke(p1: Composer, p2: Int) {
        planExplainScreenContent1(
            `$title`,
            `$onBack`,
            `$onSave`,
            `$onOpenSettings`,
            `$onShare`,
            `$onSchedule`,
            `$onClose`,
            `$onStart`,
            `$onStop`,
            `$onRetry`,
            `$onRefresh`,
            `$onNoteChange`,
            `$changed`,
            `$changed1`,
            `$default`,
            p1,
            p2
        )
    }
}
