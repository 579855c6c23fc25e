/*
 * Supplies a reusable nav-chrome lambda for the privacy route with a fixed title.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

internal val privacyNavChrome: @Composable () -> Unit = { FsNavChrome("app/privacy", title = "隐私与授权") }
