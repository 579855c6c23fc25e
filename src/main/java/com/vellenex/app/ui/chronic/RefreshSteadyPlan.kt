/*
 * A suspending wrapper that passes its five arguments unchanged, in the same order, to loadPlan,
 * and returns once that call completes.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.runtime.MutableState

import com.vellenex.app.api.SteadyPlanDto

suspend fun refreshSteadyPlan(loading: MutableState<Boolean>, error: MutableState<String?>, subjectId: String, plan: MutableState<SteadyPlanDto?>, adherenceRate: MutableState<Int?>) {
    loadPlan(loading, error, subjectId, plan, adherenceRate)
}
