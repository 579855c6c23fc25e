/*
 * Draws the assistant chat's bottom input row. It shows an optional "today" link and an optional
 * voice toggle, then a single-line text field that fills the remaining width, then a round send
 * button. The caller owns all state (`input`, `sending`, `listening`), and this composable only
 * reports edits and taps through its callbacks. Whether send works is recomputed on every
 * recomposition from `sending` and `input.isBlank()`.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/** 输入区："向助手提问" —— 单行输入框与圆形发送按钮；发送中或输入为空白时按钮不可点击。 */
@Composable
fun AssistantInputBar(
    input: String,
    onInputChange: (String) -> Unit,
    sending: Boolean,
    onSend: () -> Unit,
    listening: Boolean = false,
    onVoiceToggle: (() -> Unit)? = null,
    onOpenToday: (() -> Unit)? = null,
) {
    // Only the text field has a weight, so it takes whatever width is left after the fixed 40.dp
    // circles and the link. `spacedBy` puts 8.dp only between children that are actually present.
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(FsTheme.colors.card.copy(alpha = 0.95f))
            .border(1.dp, FsTheme.colors.divider, RoundedCornerShape(0.dp))
            .padding(horizontal = FsTheme.space.pageH, vertical = FsTheme.space.md),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null callback leaves the element out entirely; it is never shown in a disabled state.
        onOpenToday?.let {
            Text("今日", color = FsTheme.colors.brand, style = FsTheme.type.bodySm,
                modifier = Modifier.clickable(onClick = it))
        }
        // One callback handles both start and stop. When `listening` is true, the colours invert:
        // a brand-coloured fill with an `onBrandText` icon instead of a `controlBg` fill with a
        // brand icon.
        onVoiceToggle?.let {
            Box(
                modifier = Modifier.size(40.dp).clip(CircleShape)
                    .background(if (listening) FsTheme.colors.brand else FsTheme.colors.controlBg)
                    .clickable(onClick = it),
                contentAlignment = Alignment.Center,
            ) {
                // The description names the action the next tap will perform, so screen readers
                // announce stop or start to match `listening`.
                Icon(Icons.Default.Mic, contentDescription = if (listening) "停止语音" else "语音输入",
                    modifier = Modifier.size(16.dp),
                    tint = if (listening) FsTheme.colors.onBrandText else FsTheme.colors.brand)
            }
        }
        // The field is fully controlled. Typed text appears only if the caller stores it and
        // passes it back as `input`.
        BasicTextField(
            value = input,
            onValueChange = onInputChange,
            modifier = Modifier.weight(1f),
            textStyle = TextStyle(color = FsTheme.colors.ink, fontSize = FsTheme.type.body.fontSize),
            singleLine = true,
            decorationBox = { inner ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.control))
                        .background(FsTheme.colors.controlBg)
                        .padding(horizontal = FsTheme.space.lg, vertical = 10.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The hint checks `isEmpty`, not `isBlank`. For input " " the hint disappears,
                    // yet send stays disabled because the text is blank.
                    if (input.isEmpty()) {
                        Text("向助手提问", color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.body)
                    }
                    // The inner field is drawn after the hint, so text and cursor sit on top of it
                    // in the same Box.
                    inner()
                }
            },
        )
        // When disabled, `then` adds an empty Modifier, so there is no click or ripple. The brand
        // background stays, so the circle looks the same.
        Box(
            modifier = Modifier.size(40.dp)
                .clip(CircleShape)
                .background(FsTheme.colors.brand)
                .then(
                    if (sending || input.isBlank()) Modifier
                    else Modifier.clickable(onClick = onSend)
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The 16.dp icon is centred inside the 40.dp circle by the Box's `contentAlignment`.
            Icon(
                Icons.Default.Send,
                contentDescription = "发送",
                modifier = Modifier.size(16.dp)
                    .then(if (sending || input.isBlank()) Modifier.padding(0.dp)
                          else Modifier),
                tint = FsTheme.colors.onBrandText,
            )
        }
    }
}
