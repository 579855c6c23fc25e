/*
 * Holds two composable lambdas as top-level values, so every call site reuses one instance instead
 * of building a new lambda on each recomposition. The first draws a header row with a live-source
 * chip beside a small search icon. The second fills a FlowRow with status chips.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

internal val accessLogHeaderActions: @Composable () -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The search icon passes a null contentDescription, so accessibility services treat it as
        // decorative.
        FsSourceChip(FsDataSource.Live, "本机记录")
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.inkA(0.45f)
        )
    }
}

/**
 * Emits one neutral chip per ACCESS_CHECKS entry in list order; an empty list leaves the row
 * blank.
 */
internal val accessChecksRow: @Composable FlowRowScope.() -> Unit = {
    ACCESS_CHECKS.forEach { status -> FsStatusChip(status, FsTone.Neutral) }
}
