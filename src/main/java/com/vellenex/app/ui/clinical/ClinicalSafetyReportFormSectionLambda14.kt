/*
 * Captures twenty-four values at construction and, each time it is invoked with a ColumnScope, a
 * Composer and an Int, passes them all unchanged to reportFormSectionColumn. This lets one object
 * stand wherever a content block with a ColumnScope receiver is expected, and it holds no state
 * beyond the captured values.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

/**
 * Only invoke reads these fields, and it passes them in constructor order as the first twenty-four
 * arguments, so reordering any field shifts every later argument.
 */
private class ClinicalSafetyReportFormSectionLambda14(
    private val arg0: String,
    private val arg1: Boolean,
    private val arg2: () -> Unit,
    private val arg3: Boolean,
    private val arg4: String,
    private val arg5: String,
    private val arg6: (String) -> Unit,
    private val arg7: (String) -> Unit,
    private val arg8: String,
    private val arg9: String,
    private val arg10: (String) -> Unit,
    private val arg11: String,
    private val arg12: (String) -> Unit,
    private val arg13: String,
    private val arg14: (String) -> Unit,
    private val arg15: List<Any?>,
    private val arg16: String,
    private val arg17: String,
    private val arg18: (String) -> Unit,
    private val arg19: String,
    private val arg20: (String) -> Unit,
    private val arg21: Set<Any?>,
    private val arg22: (String) -> Unit,
    private val arg23: (String) -> Unit,
) : Function3<ColumnScope, Composer?, Int, Unit> {

    /**
     * p1, p2 and p3 follow arg23 in the call, and the Unit result comes straight from
     * reportFormSectionColumn.
     */
    override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int) {
        return reportFormSectionColumn(
            arg0,
            arg1,
            arg2,
            arg3,
            arg4,
            arg5,
            arg6,
            arg7,
            arg8,
            arg9,
            arg10,
            arg11,
            arg12,
            arg13,
            arg14,
            arg15,
            arg16,
            arg17,
            arg18,
            arg19,
            arg20,
            arg21,
            arg22,
            arg23,
            p1,
            p2,
            p3,
        )
    }
}
