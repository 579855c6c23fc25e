/*
 * Keeps two fixed composable lambdas as object values, so callers reuse the same instances rather
 * than building new ones each time. One draws a compact info-toned chip, and the other draws a
 * small brand-tinted info icon.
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
import com.vellenex.app.core.ui.FsTone

object `ComposableSingletons$ConfirmOrderComponentsSectionKt` {
    /**
     * Compact mode draws the smaller chip variant, and the label text is fixed.
     */
    internal val `lambda$_1862357693`: @Composable () -> Unit = {
        FsChip(
            label = "实际收款方",
            tone = FsTone.Info,
            compact = true,
        )
    }

    /**
     * A null contentDescription marks this 16dp icon as decorative, so accessibility services skip
     * it.
     */
    internal val `lambda$2109065935`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand,
        )
    }
}
