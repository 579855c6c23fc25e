/*
 * Holds the live measurement screen's navigation chrome, bound to route app/measure, as a shared
 * composable lambda.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

internal val measureNavChrome: @Composable () -> Unit = { FsNavChrome(route = "app/measure", title = "实时测量") }

// Empty slot content.
internal val measureEmptySlot: @Composable () -> Unit = { }
