/*
 * Captures twenty-seven values and, when invoked with a Composer and an Int, forwards them in
 * constructor order to reportFormSectionItem, followed by those two arguments. Unlike the column
 * block it receives no ColumnScope, which matches the Function2 shape of a composable block
 * without a receiver.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.runtime.Composer

/**
 * From arg0 to arg13 the fields alternate a String and a (String) -> Unit, then a Set at arg14
 * breaks the pattern; any pairing holds only by position, so inserting a field moves every value
 * after it.
 */
private class ClinicalSafetyReportFormSectionLambda15(
    private val arg0: String,
    private val arg1: (String) -> Unit,
    private val arg2: String,
    private val arg3: (String) -> Unit,
    private val arg4: String,
    private val arg5: (String) -> Unit,
    private val arg6: String,
    private val arg7: (String) -> Unit,
    private val arg8: String,
    private val arg9: (String) -> Unit,
    private val arg10: String,
    private val arg11: (String) -> Unit,
    private val arg12: String,
    private val arg13: (String) -> Unit,
    private val arg14: Set<Any?>,
    private val arg15: (String) -> Unit,
    private val arg16: String,
    private val arg17: (String) -> Unit,
    private val arg18: String,
    private val arg19: Boolean,
    private val arg20: Boolean,
    private val arg21: String,
    private val arg22: List<Any?>,
    private val arg23: () -> Unit,
    private val arg24: Int,
    private val arg25: Int,
    private val arg26: Int,
) : Function2<Composer?, Int, Unit> {

    /**
     * p1 and p2 go after arg26, so reportFormSectionItem receives twenty-nine arguments in all,
     * and this method adds no work of its own.
     */
    override fun invoke(p1: Composer?, p2: Int) {
        return reportFormSectionItem(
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
            arg24,
            arg25,
            arg26,
            p1,
            p2,
        )
    }
}
