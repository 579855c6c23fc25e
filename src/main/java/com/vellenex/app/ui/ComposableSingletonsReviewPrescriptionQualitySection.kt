/*
 * Two parameterless composables, each showing one fixed caption line with FsTheme's captionXs
 * style and inkA(0.45f) colour.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * 方法学说明：数据不足时不判定。
 */
@Composable
internal fun PrescriptionQualityBadge() {
    Text("数据不足时不判定", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
}

@Composable
internal fun PrescriptionQualityMethodBadge() {
    // Uses the same style and colour as PrescriptionQualityBadge.
    Text("含数据来源", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
}
