/*
 * Holds the ECG archive screen's navigation chrome as one shared composable lambda.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

internal object ComposableSingletonsEcgArchiveScreen {
    val archiveNavChrome: @Composable () -> Unit = {
        FsNavChrome("app/ecg/archive", title = "心电档案")
    }
}
