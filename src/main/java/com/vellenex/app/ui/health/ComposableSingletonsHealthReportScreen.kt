/*
 * Holds the health report screen's navigation chrome and its loading caption as shared composable
 * lambdas.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome

internal val healthReportNavChrome: @Composable () -> Unit = { FsNavChrome(route = "app/report", title = "健康报告") }

/**
 * The ColumnScope receiver means this fills a column slot while local records are read.
 */
internal val healthReportLoadingCard: @Composable ColumnScope.() -> Unit = { Text(
    text = "正在读取本地记录…",
    style = FsTheme.type.captionXs,
    color = FsTheme.colors.inkA(0.65f),
) }
