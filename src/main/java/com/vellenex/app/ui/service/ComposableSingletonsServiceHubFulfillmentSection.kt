/*
 * Two fixed slots for the service hub fulfillment section: a small brand-tinted Schedule icon and
 * a status chip with a constant label in the Jade tone.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

object `ComposableSingletons$ServiceHubFulfillmentSectionKt` {
    /**
     * A null contentDescription marks the 16dp icon as decorative for accessibility services.
     */
    internal val `lambda$244719657`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Schedule,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    /**
     * The lambda takes no parameters, so the chip always shows this same label and tone.
     */
    internal val `lambda$413971242`: @Composable () -> Unit = {
        FsStatusChip(
            label = "进行中",
            tone = FsTone.Jade,
        )
    }
}
