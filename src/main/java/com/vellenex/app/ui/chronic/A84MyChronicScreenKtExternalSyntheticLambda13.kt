/*
 * Bundles thirty-four captured values into one object that Compose can call as the content of a
 * column. Each call to invoke passes all of them, in constructor order, to a single body function,
 * followed by the column scope, the composer and the change flags. The fields are set once in the
 * constructor and never reassigned, so every call gives the body the same captured inputs.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import com.vellenex.app.domain.clinical.Escalation
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.TheoryEngine

/** Holds the captured values of a column content lambda and forwards each call to its body. */
class `A84MyChronicScreenKt$$ExternalSyntheticLambda13`(
    @JvmField val `f$0`: Int,
    @JvmField val `f$1`: Function1<*, *>,
    @JvmField val `f$2`: List<*>,
    @JvmField val `f$3`: Escalation.Case,
    @JvmField val `f$4`: Escalation.Case,
    @JvmField val `f$5`: String,
    @JvmField val `f$6`: List<*>,
    @JvmField val `f$7`: List<*>,
    @JvmField val `f$8`: List<*>,
    @JvmField val `f$9`: List<*>,
    @JvmField val `f$10`: Boolean,
    @JvmField val `f$11`: List<*>,
    @JvmField val `f$12`: TheoryEngine.TheorySnapshot,
    @JvmField val `f$13`: Boolean,
    @JvmField val `f$14`: Boolean,
    @JvmField val `f$15`: List<*>,
    @JvmField val `f$16`: SteadyModel.Combined,
    @JvmField val `f$17`: Set<*>,
    @JvmField val `f$18`: State<*>,
    @JvmField val `f$19`: State<*>,
    @JvmField val `f$20`: State<*>,
    @JvmField val `f$21`: List<*>,
    @JvmField val `f$22`: Int,
    @JvmField val `f$23`: Int,
    @JvmField val `f$24`: Int,
    @JvmField val `f$25`: String,
    @JvmField val `f$26`: State<*>,
    @JvmField val `f$27`: Map<*, *>,
    @JvmField val `f$28`: Set<*>,
    @JvmField val `f$29`: Set<*>,
    @JvmField val `f$30`: Boolean,
    @JvmField val `f$31`: Function1<*, *>,
    @JvmField val `f$32`: Function1<*, *>,
    @JvmField val `f$33`: String
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * The parameters are typed Any? because the class implements Function3 over Any?. The casts
     * restore the real types: a scope that is not a ColumnScope, or a composer that is not a
     * Composer, throws ClassCastException. A null changed passes the Int? cast.
     */
    override fun invoke(scope: Any?, composer: Any?, changed: Any?): Any? {
        // Argument order must match the body's parameter list: f$0 through f$33 first, then scope,
        // composer and changed. Adding or reordering a field needs the same change here. The
        // body's result is returned unchanged.
        return `$r8$lambda$5jlF7B_1PQ3EZpydzMEan8zxu9o`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`,
            `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`,
            `f$22`, `f$23`, `f$24`, `f$25`, `f$26`, `f$27`, `f$28`, `f$29`, `f$30`, `f$31`, `f$32`, `f$33`,
            scope as ColumnScope, composer as Composer, changed as Int?)
    }
}
