/*
 * Provides two list icons for the entitlement section, both drawn at 16 dp and tinted with the
 * theme brand color.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * Composable lambdas used by [MeEntitlementSection], created once and shared across recompositions.
 */
object ComposableSingletonsMeEntitlementSection {

    /**
     * Is identical to entitlementListIconSecondary in glyph, size and tint, and its null
     * contentDescription keeps it out of screen reader output.
     */
    internal val `entitlementListIcon`: @Composable () -> Unit = {
        Icon(Icons.Filled.List, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand)
    }

    /**
     * Is a separate value from entitlementListIcon, so a change here does not reach the first
     * icon.
     */
    internal val `entitlementListIconSecondary`: @Composable () -> Unit = {
        Icon(Icons.Filled.List, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand)
    }
}
