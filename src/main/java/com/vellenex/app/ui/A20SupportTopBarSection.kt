/*
 * Renders the after-sales and support page top bar with a fixed title.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsTopBar

/** A20 顶栏：页面标题。 */
@Composable
internal fun A20SupportTopBarSection() {
    FsTopBar("售后与客服")
}
