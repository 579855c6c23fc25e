package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.data.model.WuMethod

/** 「独立选择」标签。 */
internal val independentChipSlot: @Composable (() -> Unit) = {
    FsChip(text = "独立选择", tone = FsTone.Neutral, selected = true)
}

/** 「非处方」标签。 */
internal val notAssignedChipSlot: @Composable (() -> Unit) = {
    FsChip(text = "非处方", tone = FsTone.Neutral, selected = true)
}

/** 医 · 技术服务 / 养 · 用品套餐/会员 — two independent entries. */
@Composable
fun HomeServiceEntrySection(
    applyCount: Int,
    recordCount: Int,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard("医 · 养服务", {}) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            HomeServiceTile(
                glyph = "医",
                title = "医 · 技术服务",
                detail = if (applyCount > 0) "本机 $applyCount 项申请" else "专业服务 · 独立申请",
                tone = FsTone.Info,
                modifier = Modifier.weight(1f),
                onClick = { onNavigate("app/clinical") },
            )
            HomeServiceTile(
                glyph = "养",
                title = "养 · 用品套餐/会员",
                detail = if (recordCount > 0) "本机 $recordCount 项记录" else "用品与会员 · 独立选择",
                tone = FsTone.Jade,
                modifier = Modifier.weight(1f),
                onClick = { onNavigate("app/member/join") },
            )
        }
        Text(
            text = "专业服务与养护用品独立选择，不强制捆绑",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.58f),
        )
    }
}

/**
 * Tappable tile with a glyph, a title and a detail line, coloured from the tone.
 */
@Composable
private fun HomeServiceTile(
    glyph: String,
    title: String,
    detail: String,
    tone: FsTone,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val (tint, bg) = fsToneColors(tone)
    // Clip comes before background and clickable so the fill and the ripple follow the rounded
    // corners. Padding comes last so the padded area is still part of the touch target.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = glyph,
            style = FsTheme.type.headingSm,
            color = tint,
        )
        // The title has no overflow setting, so text beyond two lines is clipped rather than
        // ellipsized.
        Text(
            text = title,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.ink,
            maxLines = 2,
        )
        Text(
            text = detail,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.55f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 五法 · 日常行动. */
@Composable
fun HomeFiveMethodSection(onNavigate: (String) -> Unit) {
    FsSectionCard("五法 · 日常行动", {}) {
        Text(
            text = "五个方向对应日常可执行动作，点击进今日任务查看要做的一件。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.58f),
        )
        Text(
            text = "按法筛选见任务页",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One equal-width tile per WuMethod entry. Every tile opens the same "app/tasks" route
            // without passing the method, so the caption above points to filtering on the task
            // page.
            WuMethod.entries.forEach { m ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.brandSoft)
                        .clickable { onNavigate("app/tasks") }
                        .padding(vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = m.displayName,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.brandDeep,
                    )
                }
            }
        }
        Text(
            text = "日常行动，非医疗处方",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.58f),
        )
    }
}
