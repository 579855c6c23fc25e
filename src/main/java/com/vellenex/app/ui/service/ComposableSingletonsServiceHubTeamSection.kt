/*
 * Holds two fixed composable slots for the team section as object fields: a small outlined chat
 * icon and a dimmed caption line.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * Lambda-memoization class for ServiceHubTeamSection.
 */
internal object `ComposableSingletons$ServiceHubTeamSectionKt` {
    /**
     * The null content description marks the icon as decorative, so screen readers skip it. Its
     * 16dp size and goldDeep tint are set only here.
     */
    internal val `lambda$1989081979`: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.ChatBubbleOutline,
            null,
            Modifier.size(16.dp),
            tint = FsTheme.colors.goldDeep,
        )
    }

    /**
     * The role count in this caption is literal text and is not derived from any data. Its colour
     * comes from inkA(0.45f).
     */
    internal val `lambda$1157053201`: @Composable () -> Unit = {
        Text(
            "4 个角色 · 各管一段",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
