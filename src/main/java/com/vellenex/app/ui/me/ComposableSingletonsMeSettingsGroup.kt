/*
 * Holds nine fixed 16.dp icon slots. Each is a parameterless composable lambda that draws one
 * Material filled icon with no content description. Seven are tinted with FsTheme.colors.brand,
 * and the two Settings slots use FsTheme.colors.inkA(0.45f) instead. Callers pass a field wherever
 * a composable slot is expected. Each field is stored on the object, so every use receives the
 * same lambda instance.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * Each field is initialised once, with the object. Its body, including the FsTheme colour lookup,
 * runs only when a composition invokes it.
 */
object ComposableSingletonsMeSettingsGroup {
    /**
     * Draws the Settings icon at the muted 0.45 ink alpha; lambda1111388513 draws the same icon
     * with the same tint.
     */
    internal val lambda1940052059: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.inkA(0.45f),
        )
    }

    /**
     * Brand-tinted slots start here. Because contentDescription is null, accessibility services
     * treat each icon as decorative, so any label must come from the surrounding content.
     */
    internal val lambda1244951729: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    internal val lambda1677676902: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Description,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    internal val lambda875066553: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Person,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    internal val lambda867157288: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    internal val lambda1685586167: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Phone,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    internal val lambda56637674: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    internal val lambda1798861515: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.brand,
        )
    }

    /**
     * Gives the same output as lambda1940052059 but is a separate instance, so the two fields are
     * not equal by reference even though they draw alike.
     */
    internal val lambda1111388513: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.inkA(0.45f),
        )
    }
}
