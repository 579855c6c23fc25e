/*
 * Provides the trends screen's navigation chrome and an empty placeholder composable.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

@Composable
internal fun TrendsNavChrome() {
    // Passes a fixed route string and title to FsNavChrome.
    FsNavChrome("app/trends", title = "设备趋势")
}

/** 空内容占位。 */
@Composable
internal fun DeviceTrendsPlaceholder() {}
