/*
 * Renders a horizontally scrolling chip row of the focused diseases. The focused ids and the
 * current selection are both collected from DiseaseFocusStore state flows. Ids are resolved
 * through TcmCatalog, and each tap writes back through DiseaseFocusStore.select, which recomposes
 * the row.
 */
package com.vellenex.app.ui.shared

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.data.tcm.DiseaseSchemes
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * 关注疾病的横滑 chip 条：选中某病作为切片，再次点击或点「全部」取消选中。
 */
@Composable
fun DiseaseSliceBar(modifier: Modifier = Modifier) {
    val ids by DiseaseFocusStore.ids.collectAsState()
    val selectedId by DiseaseFocusStore.selectedId.collectAsState()
    if (ids.isEmpty()) return
    // Ids missing from the catalog are dropped, so the bar can stay hidden even when ids is
    // non-empty.
    val diseases = ids.mapNotNull { TcmCatalog.diseasesById[it] }
    if (diseases.isEmpty()) return
    Row(
        modifier = modifier.fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // This chip is highlighted only while nothing is selected, and tapping it clears the
        // selection.
        FsChip("全部", if (selectedId == null) FsTone.Jade else FsTone.Neutral,
            onClick = { DiseaseFocusStore.select(null) }, true)
        diseases.forEach { d ->
            val sel = selectedId == d.id
            // Tapping the selected chip passes null and turns the slice off, while tapping another
            // chip selects that id.
            FsChip(DiseaseSchemes.shortNameOf(d.name), if (sel) FsTone.Jade else FsTone.Neutral,
                onClick = { DiseaseFocusStore.select(if (sel) null else d.id) }, true)
        }
    }
}
