/*
 * Holds two ints, two callbacks and two mutable states, and on invoke hands them, with the
 * Composer and changed flags, to clinicalPharmacyScreenLambda13 and returns its result.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

// Forwards a (Composer, changed) callback to the captured screen lambda body.
class ClinicalPharmacyScreenKtExternalSyntheticLambda13(
    @JvmField val firstValue: Int,
    @JvmField val secondValue: Int,
    @JvmField val onAction: Function0<*>,
    @JvmField val onChange: Function1<*, *>,
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
) : Function2<Composer, Int, Any?> {

    /**
     * Arguments go positionally, captured fields first and composer and changed last, so
     * reordering the fields changes which value each parameter receives.
     */
    override fun invoke(composer: Composer, changed: Int): Any? =
        clinicalPharmacyScreenLambda13(
            firstValue,
            secondValue,
            onAction,
            onChange,
            firstState,
            secondState,
            composer,
            changed,
        )
}
