/*
 * Shows the mapping-notes bottom sheet, with its visibility and closing controlled entirely by the
 * caller.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsBottomSheet

/** 对应说明弹层 */
@Composable
fun A36MappingRulesSheet(visible: Boolean, onClose: () -> Unit) {
    FsBottomSheet(visible = visible, onClose = onClose, title = "对应说明") {
    }
}
