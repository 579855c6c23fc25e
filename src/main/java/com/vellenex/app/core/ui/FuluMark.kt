/*
 * Draws an animated brand mark from one infinite transition that drives two floats with the same
 * 2200 ms reversing spec, so they rise and fall in step. lean moves the whole mark vertically,
 * while pulse enlarges and fades the back ring and slightly rescales the glyph in counter-phase.
 */
package com.vellenex.app.core.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * The app's mark: the glyph 福 in the brand colour on a soft circle, with a pulsing ring
 * behind it and, when [drift] is set, a slow vertical drift.
 */
@Composable
fun FuluMark(size: Dp = 40.dp, modifier: Modifier = Modifier, drift: Boolean = true) {
    val t = rememberInfiniteTransition(label = "fulu")
    // lean swings between -1.5 and 1.5; multiplying by density and 1.4 gives a pixel offset of up
    // to about 2.1 dp either way.
    val lean by t.animateFloat(
        initialValue = -1.5f, targetValue = 1.5f,
        animationSpec = infiniteRepeatable(tween(2200, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "drift",
    )
    // pulse at 0.55 gives ring scale 1.066 and alpha 0.088; at 1 it gives 1.12 and 0.16.
    val pulse by t.animateFloat(
        initialValue = 0.55f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(2200, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "ring",
    )

    // The outer Box keeps the full size while the layer translation moves what it draws, so the
    // mark's layout position stays fixed.
    Box(
        modifier = modifier
            .size(size)
            .graphicsLayer { translationY = if (drift) lean * density * 1.4f else 0f },
        contentAlignment = Alignment.Center,
    ) {
        // expanding ring
        Box(
            Modifier
                .size(size)
                .scale(1f + pulse * 0.12f)
                .alpha(pulse * 0.16f)
                .clip(CircleShape)
                .background(FsTheme.colors.brand)
        )
        // Its scale follows the background, so it acts on the glyph rather than the disc. It is
        // 1.0135 at pulse 0.55 and 1.0 at pulse 1, shrinking as the ring grows.
        Box(
            Modifier
                .size(size * 0.86f)
                .clip(CircleShape)
                .background(FsTheme.colors.brandSoft)
                .scale(1f + (1f - pulse) * 0.03f),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "福",
                color = FsTheme.colors.brand,
                style = FsTheme.type.heading.copy(fontFamily = FontFamily.Serif),
            )
        }
    }
}
