/*
 * Holds one reusable composable that renders an Info-toned FsStatusChip labelled 手机 GPS.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

object `ComposableSingletons$PhoneWorkoutStartSectionKt` {
  internal val `lambda$-278955030`: @Composable () -> Unit = { FsStatusChip(text = "手机 GPS", tone = FsTone.Info) }
}
