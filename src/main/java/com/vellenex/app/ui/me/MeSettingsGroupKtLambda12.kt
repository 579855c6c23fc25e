/*
 * Wraps a composable column-content lambda as a class. The Function3 receives the ColumnScope, the
 * Composer and Compose's change-flag Int, and forwards them after twenty-seven captured values to
 * lambda12, returning whatever lambda12 returns.
 */
package com.vellenex.app.ui.me

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ErasureRequestDto
import com.vellenex.app.core.subject.SubjectProfile
import kotlinx.coroutines.CoroutineScope

/**
 * Each field is captured once at construction and read on every invoke. The order here must match
 * lambda12's parameter order, and because fifteen fields share the type MutableState<*>, swapping
 * two of them still compiles.
 */
class MeSettingsGroupKtLambda12(
    val onFirst: () -> Any?,
    val onSecond: () -> Any?,
    val profile: SubjectProfile?,
    val dto: ErasureRequestDto?,
    val context: Context,
    val onThird: () -> Any?,
    val onFourth: () -> Any?,
    val text: String,
    val scope: CoroutineScope,
    val locator: ServiceLocator,
    val onResult: (String) -> Unit,
    val state11: MutableState<*>,
    val state12: MutableState<*>,
    val preferences: SharedPreferences,
    val state14: MutableState<*>,
    val state15: MutableState<*>,
    val state16: MutableState<*>,
    val state17: MutableState<*>,
    val state18: MutableState<*>,
    val state19: MutableState<*>,
    val state20: MutableState<*>,
    val state21: MutableState<*>,
    val state22: MutableState<*>,
    val state23: MutableState<*>,
    val state24: MutableState<*>,
    val state25: MutableState<*>,
    val state26: MutableState<*>,
) : Function3<ColumnScope, Composer, Int, Any?> {
    /**
     * The nullable profile and dto are passed on as they are, so any null handling belongs to
     * lambda12; the three call arguments go last, after the captured values.
     */
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int): Any? =
        lambda12(
            onFirst,
            onSecond,
            profile,
            dto,
            context,
            onThird,
            onFourth,
            text,
            scope,
            locator,
            onResult,
            state11,
            state12,
            preferences,
            state14,
            state15,
            state16,
            state17,
            state18,
            state19,
            state20,
            state21,
            state22,
            state23,
            state24,
            state25,
            state26,
            columnScope,
            composer,
            changed,
        )
}
