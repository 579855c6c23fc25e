/*
 * Renders the home morning-brief card: one tappable row per insight, two extra blocks (missing
 * data, today's suggestion) when expanded, then a free-text ask box and a row of preset question
 * chips. The only local state is the draft question text. Content comes from the brief and the
 * expanded flag. All navigation and asking go back to the caller through onNavigate and onAsk.
 * Insight rows pick their route by matching the insight label against a fixed table. Any unmatched
 * label falls back to the general data route.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.home.MorningBrief

/** 预设快捷提问 */
private val QUICK_QUESTIONS = listOf("昨晚睡得怎么样？", "看看我的心率", "看看我的血氧")

/**
 * The expanded flag controls both the missing-data row and the suggestion block. An empty missing
 * list hides the missing-data row even when expanded, while the suggestion block still shows.
 */
@Composable
fun HealthHubMorningBriefSection(
    brief: MorningBrief.Brief,
    expanded: Boolean,
    onAsk: (String) -> Unit,
    onNavigate: (String) -> Unit,
) {
    // The draft text is kept across recompositions by remember only, so it starts empty again
    // whenever this section re-enters composition.
    var input by remember { mutableStateOf("") }

    // Children are stacked in declaration order: insights, missing-data row, suggestion block, ask
    // row, preset chips.
    FsSectionCard(eyebrow = "晨间简报") {
        // 洞察列表：灰标 + 主值 + 灰细节，点击跳转对应页面
        brief.insights.forEach { insight ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onNavigate(routeOf(insight.label)) }
                    .padding(vertical = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The fixed 52dp label width keeps every row's value column starting at the same x
                // position, whatever the label length.
                Text(
                    insight.label,
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.width(52.dp),
                )
                // weight(1f) gives this column all width left after the 52dp label and the 10dp
                // spacing, so long values wrap inside it.
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // The value is the emphasized line; the detail below reuses the label's muted
                    // colour and caption size.
                    Text(
                        insight.value,
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // Detail text is shown as given. An empty detail still takes a caption line.
                    Text(
                        insight.detail,
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
        }

        // expanded：缺失数据提示 + 去测量
        if (expanded && brief.missing.isNotEmpty()) {
            // Reached only when expanded and at least one entry is missing. For example, missing =
            // [a, b] produces the text "缺少：a、b".
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted text takes the free width and wraps there, so a long missing list
                // never pushes the link off the row.
                Text(
                    "缺少：${brief.missing.joinToString("、")}",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.weight(1f),
                )
                // This link always goes to "app/measure", whichever items are missing.
                Text(
                    "去测量 ›",
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    modifier = Modifier.clickable { onNavigate("app/measure") },
                )
            }
        }

        // expanded：「今天这样做」建议小块
        if (expanded) {
            // clip comes before background so the rounded corners cut the fill. padding comes
            // after background so the tint also covers the padded area.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.cardAlt)
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                // The heading shows whenever expanded, with no check on the suggestion text below
                // it.
                Text(
                    "今天这样做",
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
                // The suggestion is shown verbatim. An empty string leaves the heading with a
                // blank line under it.
                Text(
                    brief.suggestion,
                    color = FsTheme.colors.inkA(0.75f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }

        // 问 AI：输入胶囊 + 发送圆钮
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 输入胶囊：空输入时显示占位提示
            BasicTextField(
                value = input,
                onValueChange = { input = it },
                singleLine = true,
                textStyle = TextStyle(color = FsTheme.colors.ink, fontSize = FsTheme.type.caption.fontSize),
                cursorBrush = SolidColor(FsTheme.colors.brand),
                modifier = Modifier.weight(1f),
                decorationBox = { inner ->
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.control))
                            .background(FsTheme.colors.controlBg)
                            .padding(horizontal = 12.dp, vertical = 9.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The placeholder is drawn in the same Box before inner(), so typed text
                        // and cursor draw on top of it. It disappears on the first character, even
                        // a space.
                        if (input.isEmpty()) {
                            Text(
                                "想问昨晚的情况，直接打字",
                                color = FsTheme.colors.inkA(0.4f),
                                style = FsTheme.type.caption,
                            )
                        }
                        // inner() must be called for the editable text and cursor to appear at
                        // all.
                        inner()
                    }
                },
            )

            // 发送圆钮：空输入时置灰且不可点，点击提问后清空输入
            val ready = input.isNotBlank()
            // ready uses isNotBlank, so whitespace-only input hides the placeholder but leaves the
            // button greyed and without a click handler. When enabled, onAsk gets the untrimmed
            // text before it is cleared. For example, "  hi " is sent as typed, then the field
            // resets to "".
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(if (ready) FsTheme.colors.brand else FsTheme.colors.inkA(0.12f))
                    .then(
                        if (ready) Modifier.clickable { onAsk(input); input = "" } else Modifier,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The tint stays onBrandText in both states; only the circle's background signals
                // whether sending is possible.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.Send,
                    contentDescription = "提问",
                    modifier = Modifier.size(16.dp),
                    tint = FsTheme.colors.onBrandText,
                )
            }
        }

        // 预设问题 chip：横向滚动，点击直接提问
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Every chip is marked selected and sends its fixed text straight to onAsk. The typed
            // draft is left untouched.
            QUICK_QUESTIONS.forEach { question ->
                FsChip(label = question, onClick = { onAsk(question) }, selected = true)
            }
        }
    }
}

/** 洞察标签 → 跳转路由 */
private fun routeOf(label: String): String = when (label) {
    "最近心率" -> R.metricRoute("hr")
    "最近血氧" -> R.metricRoute("spo2")
    "最近呼吸" -> R.metricRoute("breath")
    "比前一晚" -> "app/sleep-detail"
    else -> "app/data"
}
