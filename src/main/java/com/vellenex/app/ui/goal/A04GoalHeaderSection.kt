package com.vellenex.app.ui.goal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsSectionCard

/**
 * Builds the hero header with a circular back button, a two-line title, a caption and a
 * right-aligned link that passes the route "app/family" to onNavigate. It holds no state, and both
 * callbacks run only from click handlers, so composing it never triggers navigation.
 */
@Composable
internal fun A04GoalHeaderSection(
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Children stack vertically. The link row's Modifier.align(Alignment.End) only compiles in a
    // column scope, and that is what pushes it to the right edge.
    FsHeroCard(true) {
        // header (back + title)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before background and clickable, so both the fill and the press
            // ripple follow the circle rather than the square 32dp bounds.
            Box(
                Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(FsTheme.colors.glassBg)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) {
                // The box has no text, so this contentDescription is the button's only
                // accessibility label. contentAlignment centres the 16dp icon in the 32dp box.
                Icon(
                    Icons.Filled.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(16.dp),
                    tint = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
                )
            }
            // weight(1f) gives the title column the width left after the 32dp button and the 8dp
            // gap, so long titles wrap instead of overflowing the card.
            Column(Modifier.weight(1f)) {
                // The caption is dimmed to 0.62 alpha and the title below uses bold at full
                // opacity, which ranks the two lines on the same brand colour.
                Text(
                    "慢病 · 目标选择",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                )
                Text(
                    "选择关注方向",
                    style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                    color = FsTheme.colors.onBrandText,
                )
            }
        }
        // This text sits outside the header row, so it spans the full card width under the back
        // button and title.
        Text(
            "为当前服务对象选择方向；选择不等于诊断，切换对象不改变其资料授权状态。",
            style = FsTheme.type.caption,
            color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
        )
        Row(
            Modifier.align(Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so a null description leaves screen readers to read only the
            // link text that follows.
            Icon(
                Icons.Filled.AccountCircle,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = FsTheme.colors.gold,
            )
            // Only the text is clickable, not the icon. Clip before clickable bounds the ripple to
            // the chip shape. Because padding comes after clickable, the 4dp vertical padding
            // falls inside the touch area and enlarges it.
            Text(
                " 新增服务对象",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.gold,
                modifier = Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .clickable { onNavigate("app/family") }
                    .padding(vertical = 4.dp),
            )
        }
    }
}

@Composable
internal fun A04GoalFamilyNoticeSection(
    onNavigate: (String) -> Unit,
) {
    // Clip precedes background so the fill is rounded, and the border is given the same shape on
    // its own. Padding comes last, so content sits 16dp inside the border.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The row uses Top alignment, so the icon stays beside the first line when the notice text
        // wraps.
        Icon(
            Icons.Filled.Warning, contentDescription = null,
            modifier = Modifier.size(16.dp), tint = FsTheme.colors.goldDeep,
        )
        Column(Modifier.weight(1f)) {
            Text(
                buildAnnotatedString {
                    // The span sets its own colour, which overrides the Text's 0.65 alpha ink for
                    // the label only, so the label reads at 0.85.
                    withStyle(SpanStyle(fontWeight = FontWeight.SemiBold, color = FsTheme.colors.inkA(0.85f))) {
                        append("家人视角：")
                    }
                    append("健康资料访问需本人单独授权，当前仅展示基础服务信息；家人代购时付款人与服务对象分离，详见")
                },
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            // The link is a separate Text under the sentence, not an inline span, so only this
            // word is clickable. It opens the same route as the header link.
            Text(
                "家人页",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.brand,
                modifier = Modifier.clickable { onNavigate("app/family") },
            )
        }
    }
}

@Composable
internal fun A04GoalSourceSection(sourceLabel: String?) {
    FsSectionCard("本次来源") {
        // A null label selects the placeholder text. Any non-null value is shown after a fixed
        // prefix.
        if (sourceLabel == null) {
            Text(
                "暂无科普阅读记录。从科普中心或搜索进入阅读时会记录来源，用于服务连续性；不记录浏览轨迹。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        } else {
            Text(
                "最近阅读 · $sourceLabel",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.inkA(0.8f),
            )
        }
        // This footer is shown on both branches and uses the faintest ink, 0.45.
        Text(
            "阅读记录只用于来源原因与服务连续性，不等于营销同意；营销推送仍由「隐私与授权管理」单独控制，可随时撤回。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/**
 * Goals are compared to selectedGoalId by id, so a null selection highlights no card. Clicks are
 * only reported upward, and nothing is selected here.
 */
@Composable
internal fun A04GoalGridSection(
    selectedGoalId: String?,
    onGoalClick: (Goal) -> Unit,
) {
    FsSectionCard("关注方向", {}) {
        // two goal cards per row; a lone card gets a spacer to keep its width
        goals.chunked(2).forEach { pair ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                pair.forEach { goal ->
                    GoalCard(
                        goal = goal,
                        selected = selectedGoalId == goal.id,
                        modifier = Modifier.weight(1f),
                        onClick = { onGoalClick(goal) },
                    )
                }
                // For five goals, chunked(2) gives rows of 2, 2 and 1. In the last row the card
                // and the Spacer each get weight 1f, so the card matches the width of the cards in
                // full rows.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}
