package com.vellenex.app.core.design

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.ui.graphics.vector.ImageVector

/** The kit's named icons, drawn from the Material icon set. */
object FsIcons {
    /** Clipboard / record sheet. */
    val Clipboard: ImageVector get() = Icons.Outlined.ContentPaste

    /** Warning triangle. */
    val FIcWarn: ImageVector get() = Icons.Outlined.WarningAmber
}
