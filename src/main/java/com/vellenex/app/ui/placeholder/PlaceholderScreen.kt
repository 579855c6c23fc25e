/*
 * Renders two fallback Compose screens inside FsScaffold: one for pages not yet available, with a
 * card and an empty-state block, and one for unknown routes, with two chip actions. A function
 * also lists every page route from AppPages plus the not-found route.
 */
package com.vellenex.app.ui.placeholder

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.AppPages
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone

@Composable
fun PlaceholderScreen(
    pageId: String,
    title: String,
    subtitle: String? = null,
    onEnter: (() -> Unit)? = null
) {
    FsScaffold(title = title) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.card)
                .padding(FsTheme.space.lg),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)
        ) {
            Box { FsChip(label = "即将上线", tone = FsTone.Gold) }
            Text(title, style = FsTheme.type.heading, color = FsTheme.colors.ink)
            // The fixed caption is used only when subtitle is null; an empty string is shown as it
            // is.
            Text(
                subtitle ?: "该页面正在准备中，稍后再来查看。",
                style = FsTheme.type.caption,
                color = FsTheme.colors.inkA(0.65f)
            )
        }

        // With no onEnter, the action slot emits nothing, so the hint appears without a button.
        FsEmptyState(
            title = "页面建设中",
            hint = "你可以先返回首页，继续查看已经上线的功能。",
            action = { if (onEnter != null) FsChip(label = "进入首页", onClick = onEnter, tone = FsTone.Jade) }
        )
    }
}

@Composable
fun AppNotFoundScreen(
    onBack: (() -> Unit)? = {},
    onMonitor: (() -> Unit)? = {}
) {
    // Both callbacks default to empty lambdas, so unless handlers are passed the chips render but
    // do nothing on tap; null is passed straight to FsChip.
    FsScaffold(title = "页面不存在") {
        FsEmptyState(
            title = "没有找到这个页面",
            hint = "路径可能已变更；可返回今日或进入监测概览继续。",
            action = {
                Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                    FsChip(label = "返回今日", onClick = onBack, tone = FsTone.Jade)
                    FsChip(label = "监测概览", onClick = onMonitor, tone = FsTone.Neutral)
                }
            }
        )
    }
}

/**
 * Kotlin list plus keeps order and duplicates, so pages with routes "a" and "b" give ["a", "b",
 * "app/not-found"].
 */
fun getRegisteredAppRoutes(): List<String> =
    AppPages.all.map { p -> p.route } + listOf("app/not-found")
