package com.vellenex.app.ui.commerce

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Defaults to false, so it stays off unless a provider sets it.
 */
val LocalCommerceChrome: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }
