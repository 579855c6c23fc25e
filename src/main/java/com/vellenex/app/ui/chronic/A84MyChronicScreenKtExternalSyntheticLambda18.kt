/*
 * Keeps fourteen arguments of a chronic screen composable and, each time it is called with a
 * composer and changed value, hands all of them back to a body function in A84MyChronicScreenKt.
 * Its order differs from the column lambda above: the scheme and four strings come first, then
 * three flags, three actions and three ints.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.runtime.Composer

import com.vellenex.app.data.tcm.DiseaseScheme

// Holds the arguments of a composable of the chronic screen so that it can be recomposed with them.
class A84MyChronicScreenKtExternalSyntheticLambda18 : Function2<Composer, Int, Any?> {
    @JvmField val `f$0`: DiseaseScheme?
    @JvmField val `f$1`: String?
    @JvmField val `f$2`: String?
    @JvmField val `f$3`: String?
    @JvmField val `f$4`: String?
    @JvmField val `f$5`: Boolean
    @JvmField val `f$6`: Boolean
    @JvmField val `f$7`: Boolean
    @JvmField val `f$8`: Function0<*>?
    @JvmField val `f$9`: Function0<*>?
    @JvmField val `f$10`: Function0<*>?
    @JvmField val `f$11`: Int
    @JvmField val `f$12`: Int
    @JvmField val `f$13`: Int

    constructor(scheme: DiseaseScheme?, text: String?, secondText: String?, thirdText: String?, fourthText: String?, flag: Boolean, secondFlag: Boolean, thirdFlag: Boolean, action: Function0<*>?, secondAction: Function0<*>?, thirdAction: Function0<*>?, changed: Int, changed1: Int, default: Int) {
        this.`f$0` = scheme
        this.`f$1` = text
        this.`f$2` = secondText
        this.`f$3` = thirdText
        this.`f$4` = fourthText
        this.`f$5` = flag
        this.`f$6` = secondFlag
        this.`f$7` = thirdFlag
        this.`f$8` = action
        this.`f$9` = secondAction
        this.`f$10` = thirdAction
        this.`f$11` = changed
        this.`f$12` = changed1
        this.`f$13` = default
    }

    /**
     * The stored changed, changed1 and default integers are passed before the composer, and this
     * call's own changed value goes last, so the body receives both the stored values and the
     * current one.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        return A84MyChronicScreenKt.`$r8$lambda$sSQHG4rBOwCo9s3ncz_jUObI8sc`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, composer, changed)
    }
}
