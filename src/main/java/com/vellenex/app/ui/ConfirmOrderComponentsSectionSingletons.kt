/*
 * Holds two stateless composable lambdas as object fields, created once when the object is first
 * used and shared by every caller.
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
     * A strong chip in the Info tone, labelled as the actual receiving party.
     */
    internal val `lambda$-1862357693`: @Composable () -> Unit = {
        FsChip("实际收款主体", FsTone.Info, strong = true)
    }

    /**
     * A 16 dp info icon tinted with the brand color; the null content description keeps it out of
     * accessibility announcements.
     */
    internal val `lambda$314880590`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
    }
}
