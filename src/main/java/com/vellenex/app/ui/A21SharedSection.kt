/*
 * Defines a fixed list of impact texts for revoking an authorisation, and FsToggle, a 40×24 dp
 * switch. The switch's knob position and track colour both follow `checked`, each animated over
 * 150 ms. `disabled` dims the switch and removes its click handling.
 */
package com.vellenex.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * 撤回此授权的代价清单。
 */
val REVOKE_IMPACT: List<String> = listOf(
    "阻断后续依赖此授权的处理与共享传播",
    "已共享副本：通知各接收方停止处理并留存处置凭证",
    "模型训练：已用片段按撤回范围标记剔除，增量训练不再纳入",
    "备份留存份：在备份到期周期内受限保存，处置完成后向用户出具凭证",
    "法定应留存内容受限保存，不承诺注销即删除全部",
    "不依赖该授权的独立功能继续可用",
    "营销拒收立即进入统一抑制名单，不换渠道发送",
)

@Composable
fun FsToggle(checked: Boolean, disabled: Boolean = false, onClick: () -> Unit = {}) {
    // With a 20 dp knob on a 40 dp track, an 18 dp offset leaves the same 2 dp right margin that 2
    // dp gives on the left.
    val knobOffset by animateDpAsState(
        targetValue = if (checked) 18.dp else 2.dp,
        animationSpec = tween(150), label = "thumb",
    )
    // The track uses the brand colour when on and ink at 15% opacity when off. It shares the
    // knob's 150 ms duration, so colour and position change in step.
    val bg by animateColorAsState(
        targetValue = if (checked) FsTheme.colors.brand else FsTheme.colors.inkA(0.15f),
        animationSpec = tween(150), label = "track",
    )
    // Clipping before background makes the track a pill. When disabled, no clickable is added, so
    // onClick can never fire.
    Box(
        modifier = Modifier.width(40.dp).height(24.dp)
            .alpha(if (disabled) 0.4f else 1f)
            .clip(CircleShape).background(bg)
            .then(if (disabled) Modifier else Modifier.clickable { onClick() }),
    ) {
        // A y offset of 2 dp centres the 20 dp knob in the 24 dp track (2 + 20 + 2).
        Box(
            modifier = Modifier.offset(x = knobOffset, y = 2.dp)
                .size(20.dp)
                .shadow(1.dp, CircleShape)
                .clip(CircleShape)
                .background(FsTheme.colors.card),
        )
    }
}
