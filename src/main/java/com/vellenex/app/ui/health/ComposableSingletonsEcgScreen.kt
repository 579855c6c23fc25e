/*
 * Holds the ECG screen's fixed composable lambdas as top-level values, so the retry and cancel
 * labels, the failure title and hint, and the navigation chrome are each created once and reused.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

/**
 * The RowScope receiver fits a row-based content slot, such as a Material3 button's.
 */
internal val ecgRetryLabel: @Composable RowScope.() -> Unit = { Text(text = "重试") }

internal val ecgCancelLabel: @Composable RowScope.() -> Unit = { Text(text = "取消") }

internal val ecgFailedTitle: @Composable () -> Unit = { Text(text = "测试失败") }

internal val ecgFailedText: @Composable () -> Unit = { Text(text = "确保手指放在电极上") }

internal val ecgNavChrome: @Composable () -> Unit = { FsNavChrome(route = "app/ecg", title = "心电图") }

// Empty slot content.
internal val ecgEmptySlot: @Composable () -> Unit = { }
