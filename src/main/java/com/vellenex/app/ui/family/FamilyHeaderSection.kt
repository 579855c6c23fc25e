/*
 * Two stateless composables draw the top of the family screen. The first is a hero card with a
 * back control, the title, the member count and the limits on what family members may do for each
 * other. The second is a card that explains elder mode and opens it. Taps reach the caller only
 * through the lambdas passed in.
 */
package com.vellenex.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsSectionCard

@Composable
fun FamilyScreenHeader(
    memberCount: Int,
    onBackToMe: () -> Unit,
) {
    FsHeroCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Clip comes before background and clickable, so both the faint fill and the press
            // ripple stay inside the 38dp circle.
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(FsTheme.colors.onBrandText.copy(alpha = .045f)).clickable { onBackToMe() },
                contentAlignment = Alignment.Center,
            ) {
                // "返回" (back) is the accessibility description, and the icon is drawn at 70% of
                // the on-brand colour.
                Icon(Icons.Default.ArrowBack, "返回", modifier = Modifier.size(19.dp), tint = FsTheme.colors.onBrandText.copy(alpha = .7f))
            }
        }
        Text("家庭与授权", color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
        // memberCount is put into the text unchecked, so 0 or a negative value prints as given.
        Text("家庭成员 $memberCount 人 · 关系不默认开放任何访问，逐项授权、可随时撤回", color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
        // At 0.55 alpha, this is the faintest of the card's three text lines.
        Text("代管边界：家属不可代签医嘱、代开方、代改药；医疗签署仍归医师。可代办生活任务/代购/收货（按授权项）。", color = FsTheme.colors.onBrandText.copy(alpha = 0.55f), style = FsTheme.type.captionXs)
    }
}

@Composable
fun FamilyElderModeSection(onEnterElderMode: () -> Unit) {
    FsSectionCard("长辈模式", {}) {
        Text("给家里长辈用时：只保留「看今天 / 记一笔 / 找医生 / 找家人」四个大入口，字号可放大到特大。", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // The button spans the card width, with an 8dp gap below the description.
        FsButtonGhost("进入长辈模式", onEnterElderMode, Modifier.fillMaxWidth().padding(top = 8.dp))
    }
}
