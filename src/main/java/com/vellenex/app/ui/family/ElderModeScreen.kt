/*
 * Shows a large-text view of today's work for the current subject, plus four navigation tiles. It
 * reads the subject id, the journey state and a size level from three stores as Compose state.
 * From the journey tasks it derives today's required tasks and picks the first one that can still
 * be checked in, which gets a one-tap completion button. Every font and tile size is multiplied by
 * a factor derived from the level, so the size chips rescale the whole page whenever the store's
 * level changes. Navigation is delegated to the caller by passing each tile's route string to
 * onNavigateModule.
 */
package com.vellenex.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.family.ElderModeStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.TaskStatus

/**
 * One navigation tile: a single glyph drawn inside a circle, a label, a smaller hint line, and the
 * route handed to onNavigateModule when the tile is tapped.
 */
private data class ElderEntry(val glyph: String, val label: String, val hint: String, val route: String)

/**
 * Laid out two per row by chunked(2), so these four entries fill two complete rows.
 */
private val ENTRIES = listOf(
    ElderEntry("今", "看今天", "今天做什么", "app/home"),
    ElderEntry("记", "记一笔", "打卡与记录", "app/tasks"),
    ElderEntry("医", "找医生", "问诊与复诊", "app/clinical"),
    ElderEntry("家", "找家人", "授权与代管", "app/family"),
)

/**
 * 长辈模式：强调「今天只做一件」，底层判定与数据不变；仅大字号 + 四个入口。
 */
@Composable
fun ElderModeScreen(onBack: () -> Unit, onNavigateModule: (route: String) -> Unit) {
    /**
     * Each collectAsState subscribes this composition to its flow, so a change of subject, tasks
     * or level redraws the page with fresh derived values.
     */
    val subjectId by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val level by ElderModeStore.level.collectAsState()
    val toast = LocalFsToast.current

    // 大字号倍率（仅本页生效）。
    val big = when (level) {
        // Level 2 gives 1.3 and level 1 gives 1.15, while any other value, including 0, falls back
        // to 1.0. For example, the 24sp title becomes 31.2sp at level 2.
        2 -> 1.3f
        1 -> 1.15f
        else -> 1.0f
    }

    // 今天的所有必做（含只读）与首个仍可做的一件
    val todayRequired = journey.tasks.filter {
        // Keeps the current subject's required tasks dated today. Read-only and finished tasks
        // stay in the list so the progress counter includes them. todayIso() is called once per
        // task during filtering.
        it.subjectId == subjectId && it.scheduledDate == todayIso() && it.required
    }
    val only = todayRequired.firstOrNull { it.status == TaskStatus.Todo && !it.readonly }
    /**
     * Counts Done tasks among all of today's required tasks, read-only ones included.
     */
    val todayDone = todayRequired.count { it.status == TaskStatus.Done }

    FsScaffold(
        onBack = onBack,
        actions = {
            FsHeroCard {
                Text("长辈模式", style = FsTheme.type.displaySm.copy(fontSize = (24 * big).sp, fontWeight = FontWeight.Bold), color = androidx.compose.ui.graphics.Color.White)
                Text("字大一点、入口少一点；判定与结论不变", style = FsTheme.type.captionXs.copy(fontSize = (13 * big).sp), color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.78f), modifier = Modifier.padding(top = 4.dp))
            }
        },
        footer = { },
    ) {
        // 今天这一件
        FsSectionCard("今天这一件") {
            Column {
                Text(
                    if (only != null) only.title else if (todayRequired.isEmpty()) "今天没有必做" else if (todayRequired.any { it.status == TaskStatus.Todo }) "今天剩下的必做暂不能在这里完成" else "今天的必做已完成",
                    style = FsTheme.type.headingSm.copy(fontSize = (20 * big).sp, lineHeight = (28 * big).sp, fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                if (only != null) {
                    // This when is used as an expression over all four TimeWindow values, so
                    // adding a constant to that enum needs a new label here.
                    val win = when (only.timeWindow) {
                        com.vellenex.app.data.model.TimeWindow.Morning -> "上午"
                        com.vellenex.app.data.model.TimeWindow.Day -> "白天"
                        com.vellenex.app.data.model.TimeWindow.Evening -> "晚上"
                        com.vellenex.app.data.model.TimeWindow.Any -> "任意时段"
                    }
                    Text(
                        "时间：$win · 约 ${only.durationMin} 分钟",
                        style = FsTheme.type.captionXs.copy(fontSize = (13 * big).sp),
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    Spacer(Modifier.height(8.dp))
                    // 直接打卡这一件
                    FsButtonPrimary(
                        text = "完成这一件",
                        onClick = { JourneyStore.checkIn(only.id, true); toast("已记下：${only.title}") },
                        modifier = Modifier.fillMaxWidth().height(56.dp),
                    )
                    Text(
                        "点一下就算完成，不用填表；做不了也没关系，明天只留这一件。",
                        style = FsTheme.type.captionXs.copy(fontSize = (12 * big).sp),
                        color = FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
                // Shown only when there are required tasks, e.g. 1 Done out of 3 reads "1/3"; with
                // none it is hidden rather than showing 0/0.
                if (todayRequired.isNotEmpty()) {
                    Text(
                        "今天已完成 $todayDone/${todayRequired.size} 件",
                        style = FsTheme.type.captionXs.copy(fontSize = (13 * big).sp),
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        }

        // 四个大入口
        FsSectionCard("四个入口") {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                ENTRIES.chunked(2).forEach { pair ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // Each tile takes weight 1f, so the two tiles in a row share its width
                        // equally whatever their text length.
                        pair.forEach { e ->
                            ElderEntryCard(e, big, { onNavigateModule(e.route) }, Modifier.weight(1f))
                        }
                        // If the last row holds a single tile, this equally weighted spacer keeps
                        // that tile at half width instead of letting it stretch across the row.
                        if (pair.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }

        // 本页字号（只影响本页）
        FsSectionCard("字号") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The chip matching the current level is tinted Jade; every other level value,
                // including 0, leaves both chips Neutral.
                FsChip("大", if (level == 1) FsTone.Jade else FsTone.Neutral, { ElderModeStore.setLevel(1) })
                FsChip("特大", if (level == 2) FsTone.Jade else FsTone.Neutral, { ElderModeStore.setLevel(2) })
                Spacer(Modifier.width(4.dp))
                // Writes level 0, which the size mapping turns into a factor of 1.0. This chip is
                // always Neutral, so it never shows as selected.
                FsChip("恢复标准", FsTone.Neutral, { ElderModeStore.setLevel(0) })
            }
            Text(
                "字号只作用于本页；「看今天」「找医生」等页面沿用系统字号设置。家人可在「家庭与授权」协助开启或关闭。",
                style = FsTheme.type.captionXs.copy(fontSize = (12 * big).sp),
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 8.dp),
            )
        }

        // 边界
        Text(
            "长辈模式不改变任何判定、处方与结论；家人协助仍需分项授权，撤回即时生效。",
            style = FsTheme.type.captionXs.copy(fontSize = (12 * big).sp),
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(start = 4.dp, top = 4.dp, end = 4.dp),
        )
    }
}

@Composable
private fun ElderEntryCard(e: ElderEntry, big: Float, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Clip comes before background so the fill takes the rounded card shape. Clickable sits before
    // padding, so the padded margin is also tappable. The tile height is 112 × big dp, e.g. about
    // 145.6dp at level 2.
    Box(
        modifier = modifier
            .height((112 * big).dp)
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.cardAlt)
            .border(1.dp, FsTheme.colors.inkA(0.08f), RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick)
            .padding(10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The glyph circle scales with big (40dp up to 52dp) so it stays in proportion to the
            // 18 × big sp glyph inside it.
            Box(
                modifier = Modifier
                    .size((40 * big).dp)
                    .clip(CircleShape)
                    .background(FsTheme.colors.brandSoft),
                contentAlignment = Alignment.Center,
            ) {
                Text(e.glyph, style = FsTheme.type.headingSm.copy(fontSize = (18 * big).sp, fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brandDark, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(8.dp))
            Text(e.label, style = FsTheme.type.bodySm.copy(fontSize = (17 * big).sp, fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink, textAlign = TextAlign.Center)
            Text(e.hint, style = FsTheme.type.captionXs.copy(fontSize = (12 * big).sp), color = FsTheme.colors.inkA(0.45f), textAlign = TextAlign.Center)
        }
    }
}
