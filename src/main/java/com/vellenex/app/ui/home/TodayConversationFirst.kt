/*
 * Builds two home-screen composables: a hero card that shows the steady-state verdict with one
 * primary action and two secondary entries, and a tappable bar that opens the assistant. Neither
 * composable navigates by itself. Each hands a route string to the caller's onNavigate callback.
 * The hero derives its title and detail lines from headline, and picks its primary action from the
 * optional action pair or, without one, from confidence, verdict and recordCount.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Mic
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
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import java.time.LocalDate

@Composable
internal fun TodayFocusHero(
    headline: String,
    sentence: String,
    confidence: String,
    verdict: String,
    tone: FsTone,
    recordCount: Int,
    action: Pair<String, String>? = null,
    onNavigate: (String) -> Unit,
) {
    // With limit 2 the split stops at the first " · ", so "A · B · C" gives title "A" and detail
    // "B · C". A headline without the separator yields one part, leaving detail to fall back to
    // verdict.
    val parts = headline.split(" · ", limit = 2)
    // A missing or blank first part shows the fixed label instead of an empty line.
    val title = parts.firstOrNull().orEmpty().ifBlank { "整体稳态" }
    val detail = parts.getOrNull(1).orEmpty().ifBlank { verdict }
    // 未指定主行动时，按可信度与判定结果选择入口。
    val (ctaLabel, ctaRoute) = action ?: when {
        // This branch is tested first, so low confidence or pending evidence wins over "需关注". For
        // example, confidence "低", verdict "需关注" and recordCount 3 gives "去补齐健康记录 ›" to app/data.
        // With recordCount 0 or below, the user is sent to onboarding instead.
        confidence == "低" || verdict == "待补证" ->
            if (recordCount > 0) "去补齐健康记录 ›" to "app/data" else "补齐资料（渐进建档）" to "app/onboarding"
        // Reached only when confidence is not "低" and verdict is not "待补证". Any other verdict
        // falls through to the tasks route.
        verdict == "需关注" -> "先就医评估" to "app/referral"
        else -> "看今日行动" to "app/tasks"
    }
    FsHeroCard {
        Column(verticalArrangement = Arrangement.Top) {
            Row(
                modifier = Modifier.padding(bottom = FsTheme.space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Clipping a 12dp box with a 100dp corner radius makes it a circle. It is filled
                // with the first color that fsToneColors returns for tone.
                Box(
                    modifier = Modifier
                        .padding(end = FsTheme.space.sm)
                        .size(12.dp)
                        .clip(RoundedCornerShape(100.dp))
                        .background(fsToneColors(tone).first),
                )
                Text(
                    "稳态判定",
                    color = Color.White.copy(alpha = 0.7f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
                // The weighted spacer takes all free width, pushing the confidence label to the
                // row's right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    "数据可信度 $confidence",
                    color = Color.White.copy(alpha = 0.55f),
                    style = FsTheme.type.captionXs,
                )
            }
            Column(verticalArrangement = Arrangement.Top) {
                // With softWrap off and maxLines 1, a long title is cut at the card edge instead
                // of wrapping onto a second line.
                Text(
                    title,
                    color = Color.White.copy(alpha = 0.78f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    softWrap = false,
                    maxLines = 1,
                )
                // The detail follows the same single-line rule as the title, but at display size,
                // so long text is cut sooner.
                Text(
                    detail,
                    color = Color.White,
                    style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.SemiBold),
                    softWrap = false,
                    maxLines = 1,
                )
            }
            Text(
                sentence,
                modifier = Modifier.padding(top = FsTheme.space.sm),
                color = Color.White.copy(alpha = 0.82f),
                style = FsTheme.type.body,
            )
            // Clip comes before background so the white fill follows the rounded shape. Clickable
            // comes before the last padding, so the 14dp vertical padding counts as part of the
            // tap area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FsTheme.space.lg)
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(Color.White)
                    .clickable { onNavigate(ctaRoute) }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    ctaLabel,
                    color = FsTheme.colors.brandDeep,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                )
            }
            // 次要入口
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FsTheme.space.md),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            ) {
                // 权重等分撑满同行。
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(Color.White.copy(alpha = 0.14f))
                        .clickable { onNavigate("app/assistant") }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "有疑问？问问青禾 ›",
                        color = Color.White,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
                // Both secondary buttons take weight 1f. Each gets half the row width minus the
                // spacing, whatever the length of its label.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(Color.White.copy(alpha = 0.14f))
                        .clickable { onNavigate("app/transparency") }
                        .padding(vertical = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "这次判断用了什么 ›",
                        color = Color.White.copy(alpha = 0.88f),
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
            }
            // The date comes from LocalDate.now() at composition time in the device's default
            // zone. It does not come from any parameter, so it always shows the current day.
            Text(
                "数据截至 ${LocalDate.now()} · 下拉刷新同步设备",
                modifier = Modifier.padding(top = FsTheme.space.sm),
                color = Color.White.copy(alpha = 0.55f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * Opens the assistant route without passing any question text.
 */
@Composable
internal fun AiTalkBar(onNavigate: (String) -> Unit) {
    // 独立对话入口：只跳路由、不预填。
    FsSectionCard {
        // The click handler sits on the whole row, so a tap anywhere on it, including either icon,
        // leads to the same assistant route.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.brandSoft)
                .clickable { onNavigate("app/assistant") }
                .padding(horizontal = FsTheme.space.md, vertical = 12.dp),
        ) {
            // The mic icon has no click handler of its own and starts no voice input. Its content
            // description only labels it for accessibility.
            Icon(Icons.Default.Mic, contentDescription = "语音提问", modifier = Modifier.size(18.dp), tint = FsTheme.colors.brand)
            // Weight 1f gives the hint text all width left between the two icons, which keeps the
            // send icon at the row's end.
            Text(
                "向青禾提问，如「我最近睡眠怎么样」",
                color = FsTheme.colors.inkA(0.6f),
                style = FsTheme.type.bodySm,
                modifier = Modifier.weight(1f).padding(horizontal = FsTheme.space.sm),
            )
            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "去提问", modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
        }
    }
}
