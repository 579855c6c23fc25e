package com.vellenex.app.core.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme

/** 合规说明：卡片内一段弱化的说明文字。 */
@Composable
fun ComplianceExplain(text: String, modifier: Modifier = Modifier) {
    Text(text, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.6f), modifier = modifier)
}
