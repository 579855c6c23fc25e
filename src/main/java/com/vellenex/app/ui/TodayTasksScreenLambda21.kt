/*
 * Bundles twenty-seven screen values into a callable over a ColumnScope, a Composer and an Int,
 * and forwards them to todayTasksScreenColumnContent.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.TheoryEngine

/**
 * Plain fields such as bleStatus, moduleEntries and activeSage are fixed when the instance is
 * built, so a new value needs a new instance. The MutableState and State fields are holders, so
 * the callee reads their current values on every invoke.
 */
class TodayTasksScreenLambda21(val `$snapshots`: List<SageTurn>, val `$turns`: List<SageTurn>, val `$openLatest`: Boolean, val `$onCollapsedChange`: (Boolean) -> Unit, val `$needsAttention`: Boolean, val `$dailyRhythm`: () -> Unit, val `$observedForActiveSage`: () -> Unit, val `$onGenerateMemory`: () -> Unit, val `$activeSage`: String, val `$onOpenConsulting`: () -> Unit, val `$disease`: TcmDisease?, val `$onPronounChange`: (String) -> Unit, val `$theory`: TheoryEngine.TheorySnapshot, val `$moduleBlocks`: List<Int>, val `$moduleEntries`: Int, val `$accupoints`: List<MeridianMonitorEntity>, val `$bleStatus`: Int, val `$faceAll`: () -> Unit, val `$startMonitor`: () -> Unit, val `$modulesCollapsed`: MutableState<Boolean>, val `$moduleDragging`: Map<String, Float>, val `$expanded`: MutableState<Boolean>, val `$renderCanvasBusy`: MutableState<Boolean>, val `$queueBusy`: MutableState<Boolean>, val `$followUpBusy`: MutableState<Boolean>, val `$userReadyForExport`: State<Boolean>, val `$userReadyForImport`: State<Boolean>) : Function3<ColumnScope?, Composer?, Int, Unit> {
  override fun invoke(p0: ColumnScope?, p1: Composer?, p2: Int) {
    // Order is positional and several parameters share the () -> Unit or MutableState<Boolean>
    // types. Swapping, for example, queueBusy and followUpBusy would compile but toggle the wrong
    // flag.
    todayTasksScreenColumnContent(`$snapshots`,`$turns`,`$openLatest`,`$onCollapsedChange`,`$needsAttention`,`$dailyRhythm`,`$observedForActiveSage`,`$onGenerateMemory`,`$activeSage`,`$onOpenConsulting`,`$disease`,`$onPronounChange`,`$theory`,`$moduleBlocks`,`$moduleEntries`,`$accupoints`,`$bleStatus`,`$faceAll`,`$startMonitor`,`$modulesCollapsed`,`$moduleDragging`,`$expanded`,`$renderCanvasBusy`,`$queueBusy`,`$followUpBusy`,`$userReadyForExport`,`$userReadyForImport`,p0,p1,p2)
  }
}
