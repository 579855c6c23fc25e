/*
 * Matches one name against two reference sources, the pharmacopoeia and the herb archive, and
 * writes each match into its own nullable state holder.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellenex.app.data.archive.HerbArchive
import com.vellenex.app.data.archive.HerbEntry
import com.vellenex.app.data.archive.Pharmacopoeia
import com.vellenex.app.data.archive.PharmacopoeiaEntry

internal suspend fun lookUpEntries(
    context: Context,
    topName: String,
    pharmaEntryState: MutableState<PharmacopoeiaEntry?>,
    archiveEntryState: MutableState<HerbEntry?>,
) {
    val pharmaList = Pharmacopoeia.ensureLoaded(context)
    val pharmaMatch = Pharmacopoeia.match(pharmaList, topName)
    // The pharmacopoeia result is written before the archive load starts, so the two states are
    // not updated together.
    pharmaEntryState.value = pharmaMatch
    val archiveList = HerbArchive.ensureLoaded(context)
    val archiveMatch = HerbArchive.matchByName(archiveList, topName)
    archiveEntryState.value = archiveMatch
}
