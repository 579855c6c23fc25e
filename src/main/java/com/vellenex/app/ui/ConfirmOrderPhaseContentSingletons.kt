/*
 * Holds three fixed composable lambdas for order confirmation: two gold-toned labels and a small
 * info icon, each built once and reused.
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
     * A plain gold chip reading "pending confirmation".
     */
    internal val `lambda$-596311`: @Composable () -> Unit = {
        FsChip("待确认", FsTone.Gold)
    }

    /**
     * The same decorative 16 dp brand-tinted info icon, with no content description.
     */
    internal val `lambda$-1172578696`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
    }

    /**
     * Uses FsStatusChip rather than FsChip for the "pending payment" state.
     */
    internal val `lambda$61485591`: @Composable () -> Unit = {
        FsStatusChip("待支付", FsTone.Gold)
    }
}
