/*
 * Bundles an encounter row's texts, tone, counters, encounter and select callback into one lambda
 * that takes a composer and forwards them all to encounterRow.
 */
package com.vellenex.app.ui.home

import androidx.compose.runtime.Composer
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.ClinicalEncounter

class EncounterRowContent(
    val title: String,
    val subtitle: String,
    val meta: String,
    val tone: FsTone,
    val label: String,
    val count: Int,
    val code: String,
    val encounter: ClinicalEncounter,
    val onSelect: Function1<*, *>,
    val index: Int,
) : Function2<Composer, Int, Any?> {
    /**
     * The stored fields come first, then the composer and integer, in encounterRow's order.
     */
    override fun invoke(p1: Composer, p2: Int): Any? =
        encounterRow(title, subtitle, meta, tone, label, count, code, encounter, onSelect, index, p1, p2)
}
