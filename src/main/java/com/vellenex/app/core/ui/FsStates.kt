package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

// ── 页面状态块 ──
// FsScaffold 按 loading → offline → error → empty → content 的顺序挑一个;
// stale / partial / permission denied 三块与之正交,叠在状态区上方。

// FsEmptyState — 空态:标题 + 可选说明 + 可选行动按钮。
@Composable
fun FsEmptyState(
    title: String,
    hint: String? = null,
    action: (@Composable () -> Unit)? = null,
) {
    val c = FsTheme.colors
    val shape = RoundedCornerShape(FsTheme.shape.card)
    val note = hint
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(c.card)
            .border(1.dp, c.hairline, shape)
            .padding(horizontal = FsTheme.space.lg, vertical = FsTheme.space.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        Text(title, color = c.ink, style = FsTheme.type.headingSm, textAlign = TextAlign.Center)
        if (note != null) {
            Text(note, color = c.inkA(0.55f), style = FsTheme.type.bodySm, textAlign = TextAlign.Center)
        }
        if (action != null) {
            Box(Modifier.padding(top = FsTheme.space.xs)) { action() }
        }
    }
}

// 带 tone 色左条的状态块,stale / partial / permission / offline / error 共用。
@Composable
private fun FsStateBlock(
    tone: FsTone,
    title: String,
    message: String?,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val (fg, bg) = fsToneColors(tone)
    val shape = RoundedCornerShape(FsTheme.shape.card)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(bg)
            .border(1.dp, fg.copy(alpha = 0.25f), shape)
            .padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, color = fg, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
        if (message != null) {
            Text(message, color = FsTheme.colors.inkA(0.70f), style = FsTheme.type.caption)
        }
        if (onAction != null) {
            FsChip(text = actionLabel ?: "重试", tone = tone, onClick = onAction, selected = true, compact = true)
        }
    }
}

// FsStaleBlock — 结论基于旧数据/旧版本,提示待重审。
@Composable
fun FsStaleBlock(message: String) = FsStateBlock(FsTone.Gold, "内容可能已过期", message)

// FsPartialBlock — 部分数据不可用,下方仍展示能拿到的部分。
@Composable
fun FsPartialBlock(message: String) = FsStateBlock(FsTone.Info, "部分数据暂不可用", message)

// FsPermissionDeniedBlock — 无权限查看;可选一个行动(如「发起授权」)。
@Composable
fun FsPermissionDeniedBlock(
    title: String,
    description: String? = null,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) = FsStateBlock(FsTone.Risk, title, description, actionLabel, onAction)

// FsOfflineBlock — 网络不可用;onRetry 非 null 时给「重试」。
@Composable
fun FsOfflineBlock(message: String, onRetry: (() -> Unit)? = null) =
    FsStateBlock(FsTone.Warn, "网络不可用", message, "重试", onRetry)

// FsErrorBlock — 通用错误;onRetry 非 null 时给「重试」。
@Composable
fun FsErrorBlock(message: String, onRetry: (() -> Unit)? = null) =
    FsStateBlock(FsTone.Risk, "加载失败", message, "重试", onRetry)

// FsSkeleton — 加载骨架:[rows] 条浅色占位条,末条短一些。
@Composable
fun FsSkeleton(rows: Int = 3) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        repeat(rows) { i ->
            Box(
                Modifier
                    .fillMaxWidth(if (i == rows - 1) 0.6f else 1f)
                    .height(if (i == 0) 28.dp else 18.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.control))
                    .background(FsTheme.colors.controlBg),
            )
        }
    }
}

/** 错误文案是否属于"网络不可用"一类(离线块用离线文案,其余走通用错误块)。 */
fun isOfflineError(error: String): Boolean {
    val e = error.lowercase()
    return listOf("网络", "离线", "offline", "network", "timeout", "超时", "unreachable", "无法连接", "connect")
        .any { e.contains(it) }
}
