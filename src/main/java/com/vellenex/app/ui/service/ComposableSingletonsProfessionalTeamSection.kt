/*
 * Fixed slots for the professional team section: a muted caption saying the platform is not a
 * medical institution, and four icon boxes. Three boxes pair the brandSoft background with the
 * brand tint, and the Schedule box uses goldSoft behind goldDeep. FsIconBox has no import here, so
 * it resolves from this same package.
 */
package com.vellenex.app.ui.service

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * No val takes arguments, so each slot renders identically wherever it is placed.
 */
object `ComposableSingletons$ProfessionalTeamSectionKt` {
    // Disclaimer that the platform is not a medical institution.
    internal val `lambda$_1338786667`: @Composable () -> Unit = {
        Text(
            text = "平台为非医疗机构",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }

    /**
     * The SupportAgent icon uses the brand palette, the same pairing as the next two boxes.
     */
    internal val `lambda$_2109949303`: @Composable () -> Unit = {
        FsIconBox(
            icon = Icons.Default.SupportAgent,
            background = FsTheme.colors.brandSoft,
            tint = FsTheme.colors.brand,
        )
    }

    internal val `lambda$303696384`: @Composable () -> Unit = {
        FsIconBox(
            icon = Icons.Default.MedicalServices,
            background = FsTheme.colors.brandSoft,
            tint = FsTheme.colors.brand,
        )
    }

    internal val `lambda$_657928831`: @Composable () -> Unit = {
        FsIconBox(
            icon = Icons.Default.Science,
            background = FsTheme.colors.brandSoft,
            tint = FsTheme.colors.brand,
        )
    }

    /**
     * Its gold background and tint set the Schedule box apart from the three brand-toned boxes
     * above.
     */
    internal val `lambda$_1619554046`: @Composable () -> Unit = {
        FsIconBox(
            icon = Icons.Default.Schedule,
            background = FsTheme.colors.goldSoft,
            tint = FsTheme.colors.goldDeep,
        )
    }
}
