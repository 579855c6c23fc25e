/*
 * Provides the shared page container that every screen wraps its body in, plus a demo variant and
 * the page header it draws. The two public FsScaffold overloads only normalise their arguments and
 * hand them to FsScaffoldLayout, which draws a fixed header or top bar, a weighted and optionally
 * scrolling body, and a fixed bottom bar. Inside the body, flag blocks (slot, notice, stale,
 * partial, permission denied) are stacked above a single state area that shows exactly one of
 * skeleton, offline block, error block, empty state or content. FsDemoScaffold reads a global mock
 * state and forces one of those scenarios. FsPageHeader draws the back button, title, subtitle and
 * actions row above a divider.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.demo.DemoState
import com.vellenex.app.core.demo.FsMockState
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.depthOf
import com.vellenex.app.core.nav.LocalShellRoute
import com.vellenex.app.ui.commerce.LocalCommerceChrome

/**
 * FsScaffold - the page container. It owns the top-level page indent and
 * governs every state in one place:
 *   - loading / skeleton        -> error with offline copy -> error with retry -> empty -> content
 *   - plus orthogonal flags:    stale / partial / permission denied blocks above the state area.
 *   - optional [slot] above those blocks.
 *
 * Embedded pages (nav shell) simply omit [title]/[onBack].
 */
@Composable
fun FsScaffold(
    title: String? = null,
    onBack: (() -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
    extra: (@Composable () -> Unit)? = null,
    dense: Boolean = false,
    footer: (@Composable () -> Unit)? = null,
    tight: Boolean = false,
    background: Color? = null,
    loading: Boolean = false,
    error: String? = null,
    onRetry: (() -> Unit)? = null,
    empty: FsEmpty? = null,
    stale: String? = null,
    partial: String? = null,
    permissionDenied: String? = null,
    slot: (@Composable () -> Unit)? = null,
    bottomBar: (@Composable () -> Unit)? = null,
    padded: Boolean = true,
    scroll: ScrollState = rememberScrollState(),
    /** Fixed bar that replaces the page header, drawn outside the scroll. */
    topBar: (@Composable () -> Unit)? = null,
    /** Hero block at the top of the scroll, above [header]. */
    hero: (@Composable () -> Unit)? = null,
    /** Line under the page header's title. */
    subtitle: (@Composable () -> Unit)? = null,
    /** false keeps the body fixed (no vertical scroll). */
    scrollable: Boolean = true,
    /** Same as [content]. */
    body: (@Composable ColumnScope.() -> Unit)? = null,
    /** A notice line above the state area (null = none). */
    notice: String? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) = FsScaffoldLayout(
    titleSlot = title?.let { t -> { FsPageTitleText(t) } },
    onBack = onBack, actions = actions, header = header, background = background, loading = loading,
    error = error, onRetry = onRetry, empty = empty, stale = stale, partial = partial,
    permissionDenied = permissionDenied, slot = if (extra == null) slot else { { slot?.invoke(); extra() } }, bottomBar = bottomBar ?: footer, padded = padded, scroll = scroll,
    topBar = topBar, hero = hero, subtitle = subtitle, scrollable = scrollable, notice = notice, content = body ?: content,
)

/** The same page container for callers that give the title as a composable (e.g. `title = { Text("套餐") }`). */
@Composable
fun FsScaffold(
    title: @Composable () -> Unit,
    onBack: (() -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
    footer: (@Composable () -> Unit)? = null,
    background: Color? = null,
    loading: Boolean = false,
    error: String? = null,
    onRetry: (() -> Unit)? = null,
    empty: FsEmpty? = null,
    stale: String? = null,
    partial: String? = null,
    permissionDenied: String? = null,
    slot: (@Composable () -> Unit)? = null,
    bottomBar: (@Composable () -> Unit)? = null,
    padded: Boolean = true,
    scroll: ScrollState = rememberScrollState(),
    topBar: (@Composable () -> Unit)? = null,
    hero: (@Composable () -> Unit)? = null,
    subtitle: (@Composable () -> Unit)? = null,
    scrollable: Boolean = true,
    body: (@Composable ColumnScope.() -> Unit)? = null,
    notice: String? = null,
    content: @Composable ColumnScope.() -> Unit = {},
) = FsScaffoldLayout(
    titleSlot = title,
    onBack = onBack, actions = actions, header = header, background = background, loading = loading,
    error = error, onRetry = onRetry, empty = empty, stale = stale, partial = partial,
    permissionDenied = permissionDenied, slot = slot, bottomBar = bottomBar ?: footer, padded = padded, scroll = scroll,
    topBar = topBar, hero = hero, subtitle = subtitle, scrollable = scrollable, notice = notice, content = body ?: content,
)

/**
 * Shared body of both FsScaffold overloads. The string overload wraps the title in FsPageTitleText
 * and runs extra after slot, and both take bottomBar ?: footer and body ?: content, so the first
 * of each pair wins when both are given.
 */
@Composable
private fun FsScaffoldLayout(
    titleSlot: (@Composable () -> Unit)?,
    onBack: (() -> Unit)?,
    actions: (@Composable () -> Unit)?,
    header: (@Composable () -> Unit)?,
    background: Color?,
    loading: Boolean,
    error: String?,
    onRetry: (() -> Unit)?,
    empty: FsEmpty?,
    stale: String?,
    partial: String?,
    permissionDenied: String?,
    slot: (@Composable () -> Unit)?,
    bottomBar: (@Composable () -> Unit)?,
    padded: Boolean,
    scroll: ScrollState,
    topBar: (@Composable () -> Unit)?,
    hero: (@Composable () -> Unit)?,
    subtitle: (@Composable () -> Unit)?,
    scrollable: Boolean,
    notice: String?,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The shell route stack can be null, for example when no shell provides it, and then the
    // header is never hidden.
    val stack = LocalShellRoute.current
    val commerceLocal = LocalCommerceChrome.current
    // Outside the commerce chrome, nested routes (depth >= 2) get their title/back
    // from the shell top bar, so no page header is drawn there.
    val commerce = commerceLocal
    // A null depth counts as 0. Outside the commerce chrome, depth 3 hides the header, while depth
    // 1 or a null stack keeps it; inside the commerce chrome the header always shows.
    val hideHeader = !commerce && stack != null && (depthOf(stack) ?: 0) >= 2
    // A null background falls back to transparent, so the parent's colour shows through.
    Column(Modifier.fillMaxWidth().background(background ?: Color.Transparent)) {
        // Top toolbar lives OUTSIDE the scroll so it stays fixed; only the body
        // scrolls beneath it. A custom [header] replaces the page header.
        if (topBar != null) topBar()
        else if (!hideHeader && header == null && titleSlot != null) FsPageHeader(titleSlot, onBack = onBack, actions = actions, subtitle = subtitle)
        // weight(1f) gives the body all the height left between the top bar and the bottom bar.
        // The caller can supply the ScrollState so that it can read or drive the scroll position,
        // and when scrollable is false that state is not attached.
        Column(Modifier.fillMaxWidth().weight(1f).let { if (scrollable) it.verticalScroll(scroll) else it }) {
            // hero and header sit inside the scroll but outside the horizontal inset, so they span
            // the full width.
            hero?.invoke()
            header?.invoke()
            // Horizontal inset is the page padding unless [padded] is false.
            Column(
                Modifier.fillMaxWidth().padding(horizontal = if (padded) FsTheme.space.pageH else 0.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The slot and the flag blocks render whatever the state area shows, so a stale or
                // partial notice can sit above a skeleton or an error.
                slot?.invoke()
                if (notice != null) FsNoticeBar(notice, FsTone.Gold)
                if (stale != null) FsStaleBlock(stale)
                if (partial != null) FsPartialBlock(partial)
                // The heading here is fixed, and the caller's string only supplies the detail
                // text.
                if (permissionDenied != null) FsPermissionDeniedBlock("暂无权限查看", permissionDenied)
                // The order sets the priority: loading beats error, error beats empty, and empty
                // beats content. With loading = true and error = "x" the skeleton is shown and the
                // error is ignored.
                when {
                    loading -> FsSkeleton(rows = 5)
                    // isOfflineError decides between the offline and generic error blocks, and
                    // both receive the same onRetry, which may be null.
                    error != null && isOfflineError(error) -> FsOfflineBlock(error, onRetry)
                    error != null -> FsErrorBlock(error, onRetry)
                    // empty is checked only after loading and error, so an empty page that is also
                    // failing shows the error.
                    empty != null -> FsEmptyState(empty.title, empty.hint, empty.action)
                    else -> content()
                }
                // This trailing gap sits after the state area so the last item does not end flush
                // against the scroll end or the bottom bar.
                Spacer(Modifier.size(FsTheme.space.xl))
            }
        }
        // The bottom bar is outside the weighted scroll column, so it stays pinned at the bottom.
        bottomBar?.invoke()
    }
}

/**
 * Demo wrapper that ignores most of the caller's real state unless the global mock state is Ok.
 * Every other mock value forces one scenario with a fixed message, and the Loading, Empty,
 * Offline, Error and PermissionDenied branches drop the caller's content.
 */
@Composable
fun FsDemoScaffold(
    title: String? = null,
    onBack: (() -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
    loading: Boolean = false,
    error: String? = null,
    onRetry: (() -> Unit)? = null,
    empty: FsEmpty? = null,
    stale: String? = null,
    partial: String? = null,
    slot: (@Composable () -> Unit)? = null,
    tight: Boolean = false,
    padded: Boolean = true,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // collectAsState recomposes this page whenever DemoState.state emits, so switching the mock
    // state updates every page built on this scaffold.
    val mock by DemoState.state.collectAsState()
    when (mock) {
        // Passing loading = true makes the state area show the skeleton, so the empty content
        // lambda is never reached.
        FsMockState.Loading -> FsScaffold(title = title, onBack = onBack, actions = actions, header = header, tight = tight, loading = true, slot = slot, padded = padded, content = {})
        // The caller's empty title and hint are reused when given; if empty is null, a default
        // title is used and the hint stays null.
        FsMockState.Empty -> FsScaffold(
            title = title,
            onBack = onBack,
            actions = actions,
            header = header,
            tight = tight,
            empty = FsEmpty(empty?.title ?: "本页当前没有可展示内容", empty?.hint),
            slot = slot,
            padded = padded,
            content = {},
        )
        // Partial and Stale are the only forced branches that keep the caller's content, because
        // those flags render above real content rather than replacing it.
        FsMockState.Partial -> FsScaffold(title = title, onBack = onBack, actions = actions, header = header, tight = tight, partial = "部分数据暂不可用，已展示可获取的部分", slot = slot, content = content, padded = padded)
        // The offline message is passed as an ordinary error, so which error block appears depends
        // on isOfflineError.
        FsMockState.Offline -> FsScaffold(title = title, onBack = onBack, actions = actions, header = header, tight = tight, error = "网络连接不可用，已展示本地缓存", onRetry = onRetry, slot = slot, content = {}, padded = padded)
        FsMockState.Error -> FsScaffold(title = title, onBack = onBack, actions = actions, header = header, tight = tight, error = "服务暂时不可用，请稍后重试", onRetry = onRetry, slot = slot, content = {}, padded = padded)
        // With no loading, error or empty value, the state area falls through to the empty content
        // lambda, so only the permission block shows.
        FsMockState.PermissionDenied -> FsScaffold(title = title, onBack = onBack, actions = actions, header = header, tight = tight, permissionDenied = "暂无权限查看该主体此项数据，可由本人发起授权", slot = slot, content = {}, padded = padded)
        FsMockState.Stale -> FsScaffold(title = title, onBack = onBack, actions = actions, header = header, tight = tight, stale = "结论基于旧版本，待重审", slot = slot, content = content, padded = padded)
        // Ok forwards the caller's own state arguments, so this wrapper then behaves like a plain
        // FsScaffold.
        FsMockState.Ok -> FsScaffold(title = title, onBack = onBack, actions = actions, header = header, tight = tight, loading = loading, error = error, onRetry = onRetry, empty = empty, stale = stale, partial = partial, slot = slot, content = content, padded = padded)
    }
}

/**
 * 上下结构：顶部一行 [返回] 标题 [···]，下面跟一道完整的灰细线分隔线（不与内容之间只有间距）。
 * 标题单行，超出以省略号截断。
 */
@Composable
fun FsPageHeader(title: String, onBack: (() -> Unit)? = null, actions: (@Composable () -> Unit)? = null) =
    FsPageHeader({ FsPageTitleText(title) }, onBack, actions)

/** The page header's title text: one line, ellipsized. */
@Composable
private fun FsPageTitleText(title: String) = Text(
    title,
    style = FsTheme.type.headingSm.copy(fontSize = 17.sp),
    color = FsTheme.colors.ink,
    overflow = TextOverflow.Ellipsis,
    maxLines = 1,
)

/** [FsPageHeader] with the title as a slot, styled like the text title; [subtitle] sits below it. */
@Composable
fun FsPageHeader(
    title: @Composable () -> Unit,
    onBack: (() -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    subtitle: (@Composable () -> Unit)? = null,
) {
    // The divider sits in this outer column rather than in the padded row, so it spans the full
    // width.
    Column(Modifier.fillMaxWidth()) {
        // The row uses the same pageH inset that the body uses when padded, so the header lines up
        // with the page content.
        Row(Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.pageH, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Without onBack there is neither a button nor its trailing spacer, and the title
            // starts at the inset.
            if (onBack != null) {
                // 触控热区 48dp
                Box(Modifier.size(48.dp).clickable(onClick = onBack), contentAlignment = Alignment.Center) {
                    // The visible 38dp circle sits inside the 48dp clickable box, so the tap area
                    // is larger than what is drawn.
                    Box(Modifier.size(38.dp).clip(CircleShape).background(FsTheme.colors.ink.copy(alpha = 0.045f)), contentAlignment = Alignment.Center) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回", modifier = Modifier.size(19.dp), tint = FsTheme.colors.inkA(0.7f))
                    }
                }
                Spacer(Modifier.width(FsTheme.space.xs))
            }
            // weight(1f) lets the title take the width left over after the back button and
            // actions, which pushes actions to the end and bounds the title's one-line ellipsis.
            Column(Modifier.weight(1f)) {
                // ProvideTextStyle styles any slot title the same way FsPageTitleText styles a
                // string title.
                ProvideTextStyle(FsTheme.type.headingSm.copy(fontSize = 17.sp, color = FsTheme.colors.ink)) { title() }
                if (subtitle != null) {
                    // The subtitle gets the caption style at half-alpha ink and only appears when
                    // it is given.
                    ProvideTextStyle(FsTheme.type.captionXs.copy(color = FsTheme.colors.inkA(0.5f))) { subtitle() }
                }
            }
            // Actions render at the row end at their own size; the row's vertical centring aligns
            // them with the title.
            actions?.invoke()
        }
        HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.hairline)
    }
}
