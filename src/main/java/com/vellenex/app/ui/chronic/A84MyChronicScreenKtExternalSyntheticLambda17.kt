/*
 * Captures ten values when built and, each time Compose runs it as column content, passes them
 * unchanged and in field order to a body function in A84MyChronicScreenKt. The column scope,
 * composer and changed flags go after them.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

import com.vellenex.app.data.tcm.DiseaseScheme

// Holds the values captured by a column content lambda of the chronic screen and forwards them to its body.
class A84MyChronicScreenKtExternalSyntheticLambda17 : Function3<ColumnScope, Composer, Int, Any?> {
    /**
     * Every field is set once in the constructor and never reassigned. Nulls are stored and
     * forwarded as given, with no check here.
     */
    @JvmField val `f$0`: Boolean
    @JvmField val `f$1`: Boolean
    @JvmField val `f$2`: Boolean
    @JvmField val `f$3`: DiseaseScheme?
    @JvmField val `f$4`: String?
    @JvmField val `f$5`: String?
    @JvmField val `f$6`: String?
    @JvmField val `f$7`: Function0<*>?
    @JvmField val `f$8`: Function0<*>?
    @JvmField val `f$9`: String?

    constructor(flag: Boolean, secondFlag: Boolean, thirdFlag: Boolean, scheme: DiseaseScheme?, text: String?, secondText: String?, thirdText: String?, action: Function0<*>?, secondAction: Function0<*>?, fourthText: String?) {
        this.`f$0` = flag
        this.`f$1` = secondFlag
        this.`f$2` = thirdFlag
        this.`f$3` = scheme
        this.`f$4` = text
        this.`f$5` = secondText
        this.`f$6` = thirdText
        this.`f$7` = action
        this.`f$8` = secondAction
        this.`f$9` = fourthText
    }

    /**
     * Thirteen arguments reach the body by position. The three Boolean fields share a type, so
     * swapping them would still compile but bind the wrong flag.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Any? {
        return A84MyChronicScreenKt.`$r8$lambda$q14PvM7cI2WNHwHcRaT8Fs7I1x8`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, columnScope, composer, changed)
    }
}
