/*
 * Stores ten captured values: three flags, a disease scheme, four strings and two callbacks. Each
 * time Compose calls it as column content, it hands them to one body function with the scope,
 * composer and change flags.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.vellenex.app.data.tcm.DiseaseScheme

/** Holds the captured values of a column content lambda and forwards each call to its body. */
class `A84MyChronicScreenKt$$ExternalSyntheticLambda52`(
    @JvmField val `f$0`: Boolean,
    @JvmField val `f$1`: Boolean,
    @JvmField val `f$2`: Boolean,
    @JvmField val `f$3`: DiseaseScheme,
    @JvmField val `f$4`: String,
    @JvmField val `f$5`: String,
    @JvmField val `f$6`: String,
    @JvmField val `f$7`: Function0<*>,
    @JvmField val `f$8`: Function0<*>,
    @JvmField val `f$9`: String
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // The captured values go first in field order, then the cast scope, composer and change
        // flags. A non-ColumnScope scope fails the cast.
        return `$r8$lambda$q14PvM7cI2WNHwHcRaT8Fs7I1x8`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`,
            `f$9`, scope as ColumnScope, composer as Composer, changed as Int?)
    }
}
