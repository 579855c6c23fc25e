/*
 * Captures everything the plan explanation section needs: journey, package and goal data, plan,
 * theory, prescription and disease models, list data, callbacks, a coroutine scope, a Context and
 * several State or MutableState holders. It implements Function3, so it fits where a (ColumnScope,
 * Composer, Int) -> Unit content block is expected. Plain values such as filter, showDetails and
 * isReadOnly are fixed for the life of this object. The State and MutableState fields are
 * references shared with whoever built it, so a write through any of them is seen by every other
 * holder of the same state.
 */
package com.vellenex.app.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.journey.GoalSelection
import com.vellenex.app.data.journey.JourneyCase
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.data.tcm.DiseasePlan
import com.vellenex.app.domain.plan.PlanEngine
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.TheoryEngine
import kotlinx.coroutines.CoroutineScope

/** Forwards the captured arguments, the column scope, the composer and the flags to [planExplainScreenSection]. */
class PlanExplainScreenLambda26(
    private val `$packageInstance`: PackageInstance,
    private val `$journeyCase`: JourneyCase,
    private val `$goalSelection`: GoalSelection,
    private val `$steps`: List<Step>,
    private val `$filter`: String,
    private val `$suggestions`: List<Suggestion>,
    private val `$notesState`: MutableState<String>,
    private val `$onFilter`: (String) -> Unit,
    private val `$onOpenSettings`: () -> Unit,
    private val `$onShare`: () -> Unit,
    private val `$onNoteChange`: (String) -> Unit,
    private val `$historyItems`: List<HistoryItem>,
    private val `$items`: List<WeekRow>,
    private val `$scope`: CoroutineScope,
    private val `$context`: Context,
    private val `$currentId`: State<String>,
    private val `$pendingItems`: List<*>,
    private val `$acknowledgedItems`: List<*>,
    private val `$theorySnapshot`: TheoryEngine.TheorySnapshot,
    private val `$onSchedule`: () -> Unit,
    private val `$planModel`: PlanEngine.PlanModel,
    private val `$showDialog`: MutableState<WeekRow?>,
    private val `$onRetry`: () -> Unit,
    private val `$onSave`: () -> Unit,
    private val `$onClose`: () -> Unit,
    private val `$prescription`: SteadyPrescriptionRegistry.SteadyPrescription,
    private val `$showDetails`: Boolean,
    private val `$expanded`: MutableState<Boolean>,
    private val `$dialogTarget`: MutableState<WeekRow?>,
    private val `$selectedTab`: MutableState<Int>,
    private val `$notices`: List<*>,
    private val `$diseasePlan`: DiseasePlan,
    private val `$onStart`: () -> Unit,
    private val `$onStop`: () -> Unit,
    private val `$onRefresh`: () -> Unit,
    private val `$onBack`: () -> Unit,
    private val `$isLoading`: State<Boolean>,
    private val `$errorMessage`: State<String?>,
    private val `$showRemoteChanges`: MutableState<Boolean>,
    private val `$isReadOnly`: Boolean
) : Function3<ColumnScope, Composer, Int, Unit> {
    // The ColumnScope comes from the enclosing column at call time and is passed after all forty
    // captured values, ahead of the composer and the Int.
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // Arguments are positional in declaration order. If the fields or the target's parameters
        // are reordered on one side only, arguments shift. Fields of the same type, such as the
        // many () -> Unit callbacks, the two MutableState<WeekRow?> holders or the three List<*>
        // values, would still compile while landing in the wrong slot.
        planExplainScreenSection(
            `$packageInstance`,
            `$journeyCase`,
            `$goalSelection`,
            `$steps`,
            `$filter`,
            `$suggestions`,
            `$notesState`,
            `$onFilter`,
            `$onOpenSettings`,
            `$onShare`,
            `$onNoteChange`,
            `$historyItems`,
            `$items`,
            `$scope`,
            `$context`,
            `$currentId`,
            `$pendingItems`,
            `$acknowledgedItems`,
            `$theorySnapshot`,
            `$onSchedule`,
            `$planModel`,
            `$showDialog`,
            `$onRetry`,
            `$onSave`,
            `$onClose`,
            `$prescription`,
            `$showDetails`,
            `$expanded`,
            `$dialogTarget`,
            `$selectedTab`,
            `$notices`,
            `$diseasePlan`,
            `$onStart`,
            `$onStop`,
            `$onRefresh`,
            `$onBack`,
            `$isLoading`,
            `$errorMessage`,
            `$showRemoteChanges`,
            `$isReadOnly`,
            p1,
            p2,
            p3
        )
    }
}
