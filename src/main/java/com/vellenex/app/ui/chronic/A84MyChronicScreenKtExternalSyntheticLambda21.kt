/*
 * Bundles twenty values of many kinds, from callbacks and state holders to domain records and
 * collections. Each time the column content is composed, it hands them with the column scope,
 * composer and changed flags to a body function in A84MyChronicScreenKt. Nothing is computed here;
 * the class only fixes which values the body sees.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State

import com.vellenex.app.core.ui.FsAwarenessState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.clinical.Escalation
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.TheoryEngine

// Holds the values captured by a column content lambda of the chronic screen and forwards them to its body.
class A84MyChronicScreenKtExternalSyntheticLambda21 : Function3<ColumnScope, Composer, Int, Any?> {
    /**
     * f$0, f$17 and f$18 are star-projected one-argument functions, so they cannot be called with
     * an argument without a cast. Any such cast happens in the body, not here.
     */
    @JvmField val `f$0`: Function1<*, *>?
    @JvmField val `f$1`: DeviceRecord?
    @JvmField val `f$2`: FsAwarenessState?
    @JvmField val `f$3`: String?
    @JvmField val `f$4`: Escalation.Case?
    @JvmField val `f$5`: Escalation.Case?
    @JvmField val `f$6`: String?
    @JvmField val `f$7`: TheoryEngine.TheorySnapshot?
    @JvmField val `f$8`: List<*>?
    @JvmField val `f$9`: SteadyModel.Combined?
    @JvmField val `f$10`: State<*>?
    @JvmField val `f$11`: Set<*>?
    @JvmField val `f$12`: State<*>?
    @JvmField val `f$13`: Map<*, *>?
    @JvmField val `f$14`: Set<*>?
    @JvmField val `f$15`: Set<*>?
    @JvmField val `f$16`: Boolean
    @JvmField val `f$17`: Function1<*, *>?
    @JvmField val `f$18`: Function1<*, *>?
    @JvmField val `f$19`: String?

    constructor(callback: Function1<*, *>?, record: DeviceRecord?, awarenessState: FsAwarenessState?, text: String?, escalationCase: Escalation.Case?, secondEscalationCase: Escalation.Case?, secondText: String?, snapshot: TheoryEngine.TheorySnapshot?, list: List<*>?, combined: SteadyModel.Combined?, state: State<*>?, set: Set<*>?, secondState: State<*>?, map: Map<*, *>?, secondSet: Set<*>?, thirdSet: Set<*>?, flag: Boolean, secondCallback: Function1<*, *>?, thirdCallback: Function1<*, *>?, thirdText: String?) {
        this.`f$0` = callback
        this.`f$1` = record
        this.`f$2` = awarenessState
        this.`f$3` = text
        this.`f$4` = escalationCase
        this.`f$5` = secondEscalationCase
        this.`f$6` = secondText
        this.`f$7` = snapshot
        this.`f$8` = list
        this.`f$9` = combined
        // The field holds a reference to the State object itself, not its current value, so reads
        // through it later see later updates.
        this.`f$10` = state
        this.`f$11` = set
        this.`f$12` = secondState
        this.`f$13` = map
        this.`f$14` = secondSet
        this.`f$15` = thirdSet
        // f$16 is the only plain Boolean captured, so its value is fixed at construction and
        // cannot change afterward.
        this.`f$16` = flag
        this.`f$17` = secondCallback
        this.`f$18` = thirdCallback
        this.`f$19` = thirdText
    }

    /**
     * Twenty fields, then the scope, composer and changed, go to the body by position. Adding,
     * removing or reordering a field must be matched there.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Any? {
        return A84MyChronicScreenKt.`$r8$lambda$hfdI5E_TwOupJ0SU2mDc0KItR8c`(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, columnScope, composer, changed)
    }
}
