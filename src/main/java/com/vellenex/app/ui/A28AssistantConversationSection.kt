/*
 * Renders the assistant conversation area from a caller-supplied list of ChatMessage values and a
 * loading flag, and keeps no state of its own, so the caller must recompose it with new values to
 * change what is shown. An optional goal name is drawn as a caption first. With no messages it
 * shows an empty state whose quick-question chips send their text through onAsk. Otherwise it
 * stacks the messages in list order, then a loading row while loading is true, then a
 * right-aligned disclaimer. onOpen is never called here; it is only passed on to AssistantMessage.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.data.mock.ChatMessage

@Composable
fun AssistantConversationSection(
    messages: List<ChatMessage>,
    loading: Boolean,
    onAsk: (String) -> Unit,
    onOpen: (String) -> Unit,
    goalName: String? = null,
) {
    // This sits outside the empty/non-empty branch, so the caption shows in both cases, and a null
    // goalName adds nothing.
    goalName?.let { Text(it, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
    if (messages.isEmpty()) {
        FsEmptyState(
            title = "暂无对话记录",
            hint  = "从下面任一个问题开始，或直接输入你想了解的内容；涉及诊疗/处方的问题会转交医生或药师处理。",
            action = {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each QUICK_QUESTIONS entry becomes one chip whose label and the string sent
                    // to onAsk are the same value. Because clip comes before clickable, the press
                    // indication stays inside the rounded chip shape.
                    QUICK_QUESTIONS.forEach { q ->
                        // 快捷问题胶囊，点击即提问
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(FsTheme.colors.brandTint)
                                .border(
                                    1.dp,
                                    FsTheme.colors.brand.copy(alpha = 0.3f),
                                    RoundedCornerShape(FsTheme.shape.chip),
                                )
                                .clickable { onAsk(q) }
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                        ) {
                            Text(
                                text = q,
                                color = FsTheme.colors.brand,
                                style = FsTheme.type.captionXs,
                            )
                        }
                    }
                }
            },
        )
    } else {
        Column(
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.lg),
            horizontalAlignment = Alignment.Start,
        ) {
            // The role check is an exact string match, so only "user" gets the right-aligned
            // bubble. Every other role, including unknown or differently cased values, is drawn by
            // AssistantMessage.
            messages.forEach { msg ->
                when (msg.role) {
                    "user" -> Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // The bubble's corner radius is the chip radius plus 8.dp, so user bubbles
                        // are rounder than the quick-question chips.
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(FsTheme.shape.chip + 8.dp))
                                .background(FsTheme.colors.brand)
                                .padding(horizontal = 16.dp, vertical = 10.dp),
                        ) {
                            Text(
                                text = msg.text,
                                color = FsTheme.colors.onBrandText,
                                style = FsTheme.type.bodySm,
                            )
                        }
                    }
                    else   -> AssistantMessage(msg, onOpen)
                }
            }

            // loading is only read in the non-empty branch. A question asked from the empty state
            // therefore shows no loading row until messages contains at least one entry.
            if (loading) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The dot is a fixed 14.dp circle at 25% brand alpha with no animation.
                    Box(
                        modifier = Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(FsTheme.colors.brand.copy(alpha = 0.25f)),
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "正在读取本机记录与建档证据（不联网、不生成诊断）…",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }

            // 免责 · 小字（右对齐）
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                // The disclaimer is emitted after the loading row, so it always stays the last
                // item in the column, below any pending-answer indicator.
                Text(
                    text = "回答均标注来源与依据；按设备推算指标仅供趋势参考",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}
