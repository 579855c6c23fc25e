/*
 * Stores three fixed composable lambdas as object values: a gold pending chip, a 16dp brand-tinted
 * info icon and a gold status chip. None reads state, so each draws the same output every time it
 * is called.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

object `ComposableSingletons$ConfirmOrderPhaseContentKt` {
    /**
     * Uses the default FsChip size, unlike the compact chip elsewhere in these files.
     */
    internal val `lambda$_596311`: @Composable () -> Unit = {
        FsChip(
            label = "待确认",
            tone = FsTone.Gold,
        )
    }

    /**
     * A null contentDescription makes this icon decorative for accessibility services.
     */
    internal val `lambda$_1286189191`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    /**
     * Draws the status through FsStatusChip with text, rather than FsChip with a label, while
     * keeping the same Gold tone.
     */
    internal val `lambda$_52124904`: @Composable () -> Unit = {
        FsStatusChip(
            text = "待支付",
            tone = FsTone.Gold,
        )
    }
}
