/*
 * Wraps referralScreenContent as a function object that takes a ColumnScope, Composer and change
 * mask, so the referral content can go wherever such a three-argument lambda is expected; the
 * constructor captures the case, callbacks and state holders, and each invoke forwards them
 * unchanged.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.domain.clinical.Escalation

/**
 * The state holders are star-projected, so their value types go unchecked here.
 */
class ReferralScreenContentLambda(
    private val escalationCase: Escalation.Case,
    private val onPrimary: () -> Unit,
    private val onSecondary: () -> Unit,
    private val selectedOption: MutableState<*>,
    private val noteText: MutableState<*>,
    private val attachments: MutableState<*>,
    private val showDialog: MutableState<*>,
    private val onSelect: (Any?) -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The change mask is passed through as received.
     */
    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer,
        changed: Int,
    ) = referralScreenContent(
        escalationCase = escalationCase,
        onPrimary = onPrimary,
        onSecondary = onSecondary,
        selectedOption = selectedOption,
        noteText = noteText,
        attachments = attachments,
        showDialog = showDialog,
        onSelect = onSelect,
        columnScope = columnScope,
        composer = composer,
        changed = changed,
    )
}
