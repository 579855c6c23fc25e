/*
 * Holds one shared composable that draws a fixed-label status chip in the jade tone wherever it is
 * referenced.
 */
package com.vellenex.app.ui.onboarding

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

internal object ComposableSingletonsA05EvidenceSectionsKt {
    internal val lambda: @Composable () -> Unit = @Composable {
        FsStatusChip("最小必需资料", FsTone.Jade)
    }
}
