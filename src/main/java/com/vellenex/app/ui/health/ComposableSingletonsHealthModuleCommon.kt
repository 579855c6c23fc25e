package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

// Empty slot content.
internal val healthModuleEmptySlot: @Composable () -> Unit = { }
