/*
 * Packs a title, eleven callbacks and three Int flags into an object that implements Function2, so
 * it can be stored or passed wherever a (Composer, Int) -> Unit is expected. The values are fixed
 * when the object is built, and the Composer and Int come in later at call time.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composer

/** Forwards the captured arguments, the composer and the flags to [planExplainScreenContent0]. */
class PlanExplainScreenLambda0(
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
     * Every call reuses the same captured flags, and only the composer and p2 differ between
     * invocations. Arguments are positional, so the order must track planExplainScreenContent0's
     * parameter list.
     */
    override fun invoke(p1: Composer, p2: Int) {
        planExplainScreenContent0(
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
