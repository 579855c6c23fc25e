/*
 * Builds the stacked sections of a main screen: a list of question-and-answer rows, an operator
 * disclosure block and a centred footer note, all styled from FsTheme colours and type scales. The
 * first two sections wrap their content in FsGlassCard, which draws a rounded, bordered,
 * translucent card and lays its children out in a column. Each section adds its own 24dp side
 * padding and top gap, so a caller can stack them directly in one column. Taps are not handled
 * here; they are passed on to callbacks supplied by the caller.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * Shows one tappable row per pair, with the first element as the heading and the second as a muted
 * subtitle. Every row calls the same onOpenKnowledge, so the handler cannot tell which row was
 * tapped. An empty list leaves only the header, the spacer and the closing disclaimer.
 */
@Composable
fun A01KnowledgeSection(
    scienceLinks: List<Pair<String, String>>,
    onOpenKnowledge: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .padding(top = 16.dp)
    ) {
        FsGlassCard {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(Icons.Filled.Build, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.gold)
                Text(
                    "先客观了解（无需登录）",
                    color = Color.White.copy(alpha = 0.85f),
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Rows appear in list order, with q as the primary line and a as the secondary line.
            for ((q, a) in scienceLinks) {
                // clickable comes before the vertical padding, so the 8dp above and below each row
                // is part of its touch area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onOpenKnowledge() }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // weight(1f) gives the text all the width left after the 16dp arrow, so long
                    // text wraps instead of pushing the arrow out of the row.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(q, color = Color.White.copy(alpha = 0.80f), style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium))
                        Text(a, color = Color.White.copy(alpha = 0.45f), style = FsTheme.type.captionXs)
                    }
                    Icon(Icons.Filled.KeyboardArrowRight, null, modifier = Modifier.size(16.dp), tint = Color.White.copy(alpha = 0.3f))
                }
            }
            // The disclaimer always follows the rows and uses a lower alpha (0.35) than the
            // subtitles (0.45).
            Text(
                "科普内容为一般性健康知识，不替代专业诊疗建议；个体问题请咨询专业机构。",
                color = Color.White.copy(alpha = 0.35f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * The card is static except for the final link row, which is the only place that calls
 * onOpenDisclosure.
 */
@Composable
fun A01DisclosureSection(onOpenDisclosure: () -> Unit) {
    Column(
        modifier = Modifier
            .padding(horizontal = 24.dp)
            .padding(top = 12.dp)
    ) {
        FsGlassCard {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(Icons.Filled.Build, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.gold)
                Text(
                    "运营主体与合法机构",
                    color = Color.White.copy(alpha = 0.85f),
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                "示例健康科技有限公司 · app.example",
                color = Color.White.copy(alpha = 0.55f),
                style = FsTheme.type.captionXs,
            )
            // The embedded newline forces a break between the two sentences at any width.
            Text(
                "本应用为健康管理与服务入口：健康科普、生活方式支持与商品服务由平台提供；\n诊疗、处方、药品服务等医疗服务由合作医疗机构与药房依法独立提供并承担责任。",
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White.copy(alpha = 0.55f),
                style = FsTheme.type.captionXs,
            )
            // This row has no fillMaxWidth, unlike the knowledge rows, so only the text and arrow
            // themselves are tappable.
            Row(
                modifier = Modifier
                    .clickable { onOpenDisclosure() }
                    .padding(top = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "查看机构信息公示",
                    color = FsTheme.colors.gold.copy(alpha = 0.8f),
                    style = FsTheme.type.captionXs,
                )
                Icon(Icons.Filled.KeyboardArrowRight, null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.gold.copy(alpha = 0.8f))
            }
        }
    }
}

/**
 * Takes no callbacks; the 24dp bottom padding leaves space below the last section.
 */
@Composable
fun A01FooterNoteSection() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .padding(top = 16.dp, bottom = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "设备测量数据仅供健康管理参考，不能替代医疗诊断。",
            color = Color.White.copy(alpha = 0.4f),
            style = FsTheme.type.captionXs,
        )
    }
}

@Composable
fun FsGlassCard(
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The clip comes before the background so the fill follows the rounded corners, and the border
    // reuses the same shape so its outline matches.
    val shape = RoundedCornerShape(FsTheme.shape.card)
    val base = Modifier
        .fillMaxWidth()
        .clip(shape)
        .background(FsTheme.colors.glassBg)
        .border(1.dp, FsTheme.colors.glassBorder, shape)
    // The card is only clickable when a handler is supplied
    val mod = if (onClick != null) {
        base.clickable { onClick() }
    } else {
        base
    }
    // Padding is added after clickable, so the whole card, padding included, receives taps. The
    // content runs in ColumnScope, so callers can use column modifiers inside it.
    Column(modifier = mod.padding(horizontal = 16.dp, vertical = 10.dp), content = content)
}
