/*
 * Carries eleven captured values (five mutable states, one read-only state, two callbacks, a
 * context, a coroutine scope and the service locator) so one screen function can be passed where a
 * three-argument column content lambda is expected.
 */
package com.vellenex.app.ui.health;

import android.content.Context;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import com.vellenex.app.ServiceLocator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CoroutineScope;

/** Forwards the column content of the health report screen to its composable body. */
public final class HealthReportScreenKtExternalSyntheticLambda17 implements Function3 {
    /**
     * Fields are set once by the constructor and read again on every invocation.
     */
    public final MutableState mutableState;
    public final MutableState mutableState2;
    public final MutableState mutableState5;
    public final MutableState mutableState3;
    public final Function1 function1;
    public final MutableState mutableState4;
    public final Context context;
    public final State state;
    public final Function1 function2;
    public final CoroutineScope coroutineScope;
    public final ServiceLocator serviceLocator;

    /**
     * Constructor order differs from field order: the fifth mutable state is the last parameter,
     * matching its last place among the captured values in the forwarded call.
     */
    public HealthReportScreenKtExternalSyntheticLambda17(MutableState mutableState, MutableState mutableState2, MutableState mutableState3, Function1 function1, MutableState mutableState4, Context context, State state, Function1 function2, CoroutineScope coroutineScope, ServiceLocator serviceLocator, MutableState mutableState5) {
        this.mutableState = mutableState;
        this.mutableState2 = mutableState2;
        this.mutableState3 = mutableState3;
        this.function1 = function1;
        this.mutableState4 = mutableState4;
        this.context = context;
        this.state = state;
        this.function2 = function2;
        this.coroutineScope = coroutineScope;
        this.serviceLocator = serviceLocator;
        this.mutableState5 = mutableState5;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Arguments are cast without checks, so the caller must pass a ColumnScope, a Composer and
        // an Integer in that order; any other type throws ClassCastException.
        return HealthReportScreenKt.$r8$lambda$9P_crVOqwY57CBQAFE622xLnZ8s(this.mutableState, this.mutableState2, this.mutableState3, this.function1, this.mutableState4, this.context, this.state, this.function2, this.coroutineScope, this.serviceLocator, this.mutableState5, (ColumnScope) obj, (Composer) obj2, (Integer) obj3);
    }
}
