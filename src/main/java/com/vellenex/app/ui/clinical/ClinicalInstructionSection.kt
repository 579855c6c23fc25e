/*
 * Renders a section card whose header holds a fixed title and, on the right, a tappable chip that
 * sends the caller's onNavigate callback the route "app/tasks", followed by a muted disclaimer
 * line. The card's body lambda is empty, so the disclaimer is emitted after the card rather than
 * inside it.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard

@Composable
fun ClinicalInstructionSection(onNavigate: (String) -> Unit) {
    // The trailing empty lambda is the card body, so this card shows only its title and right-hand
    // slot.
    FsSectionCard(
        title = "医疗指示 × 每日任务",
        right = {
            Row(
                Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { onNavigate("app/tasks") },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("今日任务", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                Icon(
                    Icons.Default.KeyboardArrowRight,
                    null,
                    Modifier.size(12.dp),
                    tint = FsTheme.colors.brand.copy(alpha = 0.4f),
                )
            }
        },
    ) { }
    // This Text is a sibling of the card, so the caller's enclosing layout decides where it sits
    // relative to the card.
    Text(
        "本页同时展示慢病目录与参考模板；个体病历与处方须由机构签署后生成。设备相关指标为按设备推算，仅供趋势参考，不构成诊断或疗效承诺",
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}
