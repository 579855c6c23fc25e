/*
 * Frames every page in the app's chrome, and picks which bars to show from the route string alone.
 * Routes listed in `APP_CHROMELESS` get no bars. Any other route with depth 2 or more gets
 * `ShellTopBar`, titled by `pageTitleOf`, and a route equal to an `AppTab` route gets
 * `FsBottomNav`. `FsBottomNav` also works outside the shell: its defaults read `LocalShellRoute`
 * and `LocalShellTabSelect`. It collects the cart from `FsStore` to draw a count on the shop tab.
 */
package com.vellenex.app.core.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore
import kotlinx.coroutines.flow.map

/**
 * 应用外壳：详情页（depth ≥ 2）顶部给出「返回 + 页名」（FsScaffold 在外壳内不再画页头），
 * 五大 Tab 的根页底部给出 [FsBottomNav]；开机页与登录页不带外壳。
 */
@Composable
fun AppShell(
    route: String,
    onBack: () -> Unit,
    onTabChange: (String) -> Unit,
    content: @Composable () -> Unit,
) {
    // A chromeless route overrides both checks below, so neither bar can appear on it.
    val chromeless = route in APP_CHROMELESS
    // A route counts as a tab root only when it equals a tab's route exactly.
    val tabRoot = AppTab.entries.any { it.route == route }
    Column(Modifier.fillMaxSize().background(FsTheme.colors.paper)) {
        // A null depth counts as 0, so a route `depthOf` doesn't know gets no top bar. A route
        // with depth 1 that isn't a tab root gets neither bar.
        if (!chromeless && (depthOf(route) ?: 0) >= 2) ShellTopBar(pageTitleOf(route), onBack)
        // With `weight(1f)`, the content takes only the height left after both bars are measured,
        // so the bars stay their natural size.
        Box(Modifier.fillMaxWidth().weight(1f)) { content() }
        if (!chromeless && tabRoot) FsBottomNav(currentRoute = route, onSelect = onTabChange)
    }
}

/** 外壳顶栏：返回 + 当前页名。 */
@Composable
private fun ShellTopBar(title: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxWidth().background(FsTheme.colors.paper)) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Box(
                Modifier.clip(CircleShape).clickable(onClick = onBack).padding(8.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The content description gives screen readers a label for the icon-only back
                // button.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = FsTheme.colors.ink)
            }
            Text(
                title,
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        HorizontalDivider(color = FsTheme.colors.hairline, thickness = 1.dp)
    }
}

/**
 * 底部五大 Tab：亮起当前路由所挂的 Tab，商城 Tab 带购物车件数。
 * 默认读外壳的当前路由与 Tab 切换。
 */
@Composable
fun FsBottomNav(
    modifier: Modifier = Modifier,
    currentRoute: String? = LocalShellRoute.current,
    onSelect: (String) -> Unit = LocalShellTabSelect.current,
) {
    // Wrapping the mapped flow in `remember` keeps the same flow object across recompositions. A
    // new flow on each pass would restart collection.
    val cartFlow = remember { FsStore.state.map { it.cart } }
    // The initial value is an empty list, so no badge shows until the store emits.
    val cart by cartFlow.collectAsState(initial = emptyList<CartItem>())
    // The badge counts units, not lines. A cart holding two lines with qty 2 and qty 3 shows 5.
    val cartCount = cart.sumOf { it.qty }
    // A tab root lights itself; deeper routes light the tab they hang under, if any.
    val active = currentRoute?.let { r -> AppTab.entries.firstOrNull { it.route == r }?.route ?: visibleTabForRoute(r) }
    Column(modifier.fillMaxWidth().background(FsTheme.colors.card)) {
        HorizontalDivider(color = FsTheme.colors.hairline, thickness = 1.dp)
        Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Every tab has `weight(1f)`, so the tabs share the row width equally whatever their
            // label lengths.
            AppTab.entries.forEach { tab ->
                val selected = tab.route == active
                // The active tab isn't clickable, so tapping it never calls `onSelect` with the
                // route already shown.
                Box(
                    Modifier.weight(1f).heightIn(min = 44.dp)
                        .clickable(enabled = !selected) { onSelect(tab.route) },
                    contentAlignment = Alignment.Center,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            tab.label,
                            color = if (selected) FsTheme.colors.brand else FsTheme.colors.inkA(0.55f),
                            style = FsTheme.type.captionXs.copy(fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal),
                        )
                        // Only the shop tab gets a badge, and only when its count is above zero.
                        // An empty cart shows no badge rather than a badge reading "0".
                        if (tab == AppTab.Shop && cartCount > 0) {
                            Text(
                                "$cartCount",
                                Modifier.clip(CircleShape).background(FsTheme.colors.risk).padding(horizontal = 5.dp),
                                color = FsTheme.colors.onBrandText,
                                style = FsTheme.type.captionXs,
                            )
                        }
                    }
                }
            }
        }
    }
}
