/*
 * Stores fourteen captured values, among them a disease scheme, four strings, three flags, three
 * callbacks and three integers. It forwards them to one body function on each call. There is no
 * column scope, so only the composer and change flags are added.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.runtime.Composer
import com.vellenex.app.data.tcm.DiseaseScheme

/** Holds the captured values of a composable lambda and forwards each call to its body. */
class `A84MyChronicScreenKt$$ExternalSyntheticLambda53`(
    @JvmField val `f$0`: DiseaseScheme,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: String,
    @JvmField val `f$3`: String,
    @JvmField val `f$4`: String,
    @JvmField val `f$5`: Boolean,
    @JvmField val `f$6`: Boolean,
    @JvmField val `f$7`: Boolean,
    @JvmField val `f$8`: Function0<*>,
    @JvmField val `f$9`: Function0<*>,
    @JvmField val `f$10`: Function0<*>,
    @JvmField val `f$11`: Int,
    @JvmField val `f$12`: Int,
    @JvmField val `f$13`: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        // The call passes f$0 through f$13 in order, then the composer cast to Composer and
        // changed cast to Int?. A null changed passes the cast, while any other non-Int value
        // throws.
        return `$r8$lambda$sSQHG4rBOwCo9s3ncz_jUObI8sc`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`,
            `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, composer as Composer, changed as Int?)
    }
}
