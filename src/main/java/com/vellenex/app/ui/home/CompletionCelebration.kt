/*
 * Shows a gold round check badge with a softly pulsing gold halo beside a fixed completion
 * message. The infinite transition yields one value, glow, which the halo uses for both its size
 * and its alpha. The halo is drawn before the solid badge in the same centred Box, so the badge
 * covers its middle and only the rim shows.
 */
package com.vellenex.app.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * 完成庆祝：当所有必做任务完成时，用金色圆底对号 + 柔和呼吸的金色淡晕发出完成信号，
 * 并给一句安稳的收尾文案。
 */
@Composable
fun CompletionCelebration(modifier: Modifier = Modifier) {
    // The gold colour is read once and shared by the halo and the badge fill, so the two always
    // match.
    val gold = FsTheme.colors.gold

    // 无限往返的呼吸动画，驱动外晕的大小与透明度
    val transition = rememberInfiniteTransition(label = "celebrate")
    // With Reverse mode, glow goes from 0.4 to 1 over 1600 ms and back again. At 0.4 the halo is
    // 30 + 7 × 0.4 = 32.8 dp at alpha 0.072. At 1 it is 37 dp at alpha 0.18.
    val glow by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "glow",
    )

    // The halo uses requiredSize inside the 30 dp Box, so it can grow past that Box and spread
    // over its neighbours. The Row's layout size stays fixed while the halo pulses.
    Row(
        modifier = modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 对号 + 外层淡金色光晕
        Box(
            modifier = Modifier.size(30.dp),
            contentAlignment = Alignment.Center,
        ) {
            // 外晕：淡金色，随动画呼吸
            Box(
                modifier = Modifier.requiredSize((30 + 7 * glow).dp).alpha(0.18f * glow)
                    .clip(CircleShape).background(gold),
            )
            // 内框：金色圆底 + 卡片色对号
            Box(
                modifier = Modifier.size(24.dp).clip(CircleShape).background(gold),
                contentAlignment = Alignment.Center,
            ) {
                // The check is tinted with the card colour, so it looks cut out of the gold disc.
                // Its content description gives screen readers a completion label.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = "已完成",
                    modifier = Modifier.size(14.dp),
                    tint = FsTheme.colors.card,
                )
            }
        }
        // The message is fixed and does not depend on any state.
        Text(
            text = "今日必做已全部完成，保持即可。",
            modifier = Modifier.padding(start = FsTheme.space.sm),
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.goldDeep,
        )
    }
}
