/*
 * Builds the shared top chrome for commerce screens: a route test, a header row, and two page
 * wrappers that stack that header, a title block and a content column. CommerceHeader reads the
 * cart from FsStore, sums item quantities, and shows the total as a badge on the cart button.
 * CxPageChrome is for top-level pages: it resolves the current route, picks module tabs for it,
 * and shows the header in brand mode. CxBackChrome is for pushed pages: it shows the header in
 * back mode and has no tab strip. Both wrappers pass search and cart callbacks straight through to
 * CommerceHeader.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.R
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsModuleTabs
import com.vellenex.app.core.nav.LocalShellRoute
import com.vellenex.app.core.nav.PREFERRED_MODULE_TABS
import com.vellenex.app.core.nav.moduleTabsOf
import com.vellenex.app.data.store.FsStore

import kotlinx.coroutines.flow.map

/**
 * Exact matches cover the top-level routes, and prefix matches cover the cross-border, merchant
 * and product subtrees. For example, "app/mall/product/42" and "app/mall/merchant/7" return true,
 * while "app/mall/search" and "app/cart/edit" return false.
 */
fun isCommerceChromeRoute(route: String): Boolean =
    route == "app/mall" ||
        route == "app/discover" ||
        route == "app/cart" ||
        route == "app/checkout" ||
        route == "app/me" ||
        route == "app/mall/cross-border" ||
        route.startsWith("app/mall/cross-border") ||
        route == "app/mall/merchant" ||
        route.startsWith("app/mall/merchant") ||
        route.startsWith("app/mall/product")

@Composable
fun CommerceHeader(
    modifier: Modifier = Modifier,
    title: String? = null,
    showBack: Boolean = false,
    showSearch: Boolean = false,
    onBack: (() -> Unit)? = null,
    onSearch: (() -> Unit)? = null,
    onOpenCart: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // The initial value comes from FsStore.snapshot, so the first frame already shows the current
    // cart before the mapped flow emits.
    val cart by FsStore.state.map { it.cart }.collectAsState(FsStore.snapshot.cart)
    // The badge counts units, not distinct lines. Two lines with qty 2 and 3 give a count of 5.
    val cartCount = cart.sumOf { it.qty }
    Row(
        modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back mode shows a back button plus an optional centered title. Otherwise the brand mark
        // and wordmark fill the left side.
        if (showBack) {
            // The back button is drawn even when onBack is null, but clicking is disabled in that
            // case, so it does nothing.
            Box(
                Modifier.size(32.dp).clip(CircleShape).background(FsTheme.colors.ink.copy(alpha = 0.045f)).clickable(enabled = onBack != null) { onBack?.invoke() },
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", Modifier.size(18.dp), tint = FsTheme.colors.ink) }
            // The title takes weight 1f and fills the space between the back button and the
            // right-hand icons. A blank or null title is swapped for an equally weighted Spacer,
            // which keeps those icons pushed to the right edge.
            if (!title.isNullOrBlank()) {
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            } else {
                Spacer(Modifier.weight(1f))
            }
        } else {
            // The brand block takes the flexible weight in this mode, so search, trailing and cart
            // stay right-aligned.
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Image(painterResource(R.drawable.logo_mark), "示例商城", Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
                Spacer(Modifier.width(8.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        "示例商城",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.serifTitle.copy(fontSize = 17.sp, lineHeight = 22.sp),
                    )
                    Text("AI HEALTH COMMERCE", Modifier.padding(top = 2.dp), color = FsTheme.colors.inkFaint, style = FsTheme.type.eyebrow.copy(letterSpacing = 2.2.sp))
                }
            }
        }
        // Search appears only when showSearch is true and a callback is supplied. Either one alone
        // hides it.
        if (showSearch && onSearch != null) {
            Box(
                Modifier.size(32.dp).clip(CircleShape).background(FsTheme.colors.ink.copy(alpha = 0.045f)).clickable(onClick = onSearch),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Default.Search, "搜索商品", Modifier.size(16.dp), tint = FsTheme.colors.inkFaint) }
        }
        // The caller's trailing content sits between the search and cart buttons.
        trailing?.invoke()
        // Without onOpenCart there is no cart button at all, so the badge is never shown, whatever
        // the cart holds.
        if (onOpenCart != null) {
            Box(
                Modifier.size(32.dp).clip(CircleShape).background(FsTheme.colors.ink.copy(alpha = 0.045f)).clickable(onClick = onOpenCart),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Default.ShoppingBag, "购物袋", Modifier.size(16.dp), tint = FsTheme.colors.inkFaint)
                // An empty cart, or one whose quantities sum to zero, shows no badge.
                if (cartCount > 0) {
                    Box(
                        Modifier.align(Alignment.TopEnd).padding(top = 1.dp, end = 1.dp).height(15.dp).clip(CircleShape).background(FsTheme.colors.gold).padding(horizontal = 3.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Counts are capped for display. A count of 7 shows "7", and 100 or more
                        // shows "99+".
                        Text(
                            if (cartCount > 99) "99+" else "$cartCount",
                            color = FsTheme.colors.onBrandText,
                            style = FsTheme.type.captionXs.copy(fontSize = 9.sp, lineHeight = 10.sp, fontWeight = FontWeight.SemiBold),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Top-level commerce page layout. Its header never shows a back button, and module tabs appear
 * under the title block when tabs exist for the route and a selection callback is supplied.
 */
@Composable
fun CxPageChrome(
    eyebrow: String,
    title: String,
    desc: String? = null,
    showSearch: Boolean = false,
    onSearch: (() -> Unit)? = null,
    onCart: (() -> Unit)? = null,
    route: String? = null,
    onTabSelected: ((String) -> Unit)? = null,
    right: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shellRoute = LocalShellRoute.current
    // An explicit route wins, then the shell route from LocalShellRoute, then "app/mall". The
    // resolved value drives both the tab lookup and the tab strip.
    val currentRoute = route ?: shellRoute ?: "app/mall"
    // moduleTabsOf is used when it returns tabs. Otherwise any route starting with "app/mall", or
    // exactly "app/discover", falls back to PREFERRED_MODULE_TABS. For example,
    // "app/mall/merchant/5" with no tabs of its own gets the preferred set, while "app/cart" gets
    // none.
    val tabs = moduleTabsOf(currentRoute).ifEmpty {
        when {
            currentRoute == "app/mall" || currentRoute.startsWith("app/mall") -> PREFERRED_MODULE_TABS
            currentRoute == "app/discover" -> PREFERRED_MODULE_TABS
            else -> emptyList()
        }
    }
    Column(Modifier.fillMaxWidth()) {
        // Title and showBack are fixed, so the header always shows the brand block here.
        CommerceHeader(
            title = null,
            showBack = false,
            showSearch = showSearch,
            onSearch = onSearch,
            onOpenCart = onCart,
        )
        Column(Modifier.padding(horizontal = 20.dp)) {
            Text(eyebrow.uppercase(), color = FsTheme.colors.inkFaint, style = FsTheme.type.eyebrow)
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The title takes the remaining width, so the optional right slot keeps its
                // natural size at the end of the row.
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.SemiBold),
                )
                right?.invoke()
            }
            if (!desc.isNullOrBlank()) {
                Text(desc, color = FsTheme.colors.inkFaint, style = FsTheme.type.captionXs.copy(lineHeight = 19.sp), modifier = Modifier.padding(top = 8.dp))
            }
        }
        // Both conditions are needed: tabs without a callback, or a callback without tabs, leave
        // the strip out. The 8dp spacer is added only when the strip is shown.
        if (tabs.isNotEmpty() && onTabSelected != null) {
            Spacer(Modifier.height(8.dp))
            FsModuleTabs(tabs, currentRoute, onTabSelected)
        }
        // Caller content gets ColumnScope, 20dp side padding and 12dp spacing between children.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}

/**
 * Layout for pushed commerce pages. onBack is required, so the header's back button is always
 * clickable here. The header title is headerTitle when given, otherwise the page title.
 */
@Composable
fun CxBackChrome(
    title: String,
    headerTitle: String? = null,
    kicker: String? = null,
    desc: String? = null,
    showSearch: Boolean = false,
    onBack: () -> Unit,
    onSearch: (() -> Unit)? = null,
    onCart: (() -> Unit)? = null,
    right: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        CommerceHeader(
            title = headerTitle ?: title,
            showBack = true,
            showSearch = showSearch,
            onBack = onBack,
            onSearch = onSearch,
            onOpenCart = onCart,
        )
        Column(Modifier.padding(horizontal = 20.dp)) {
            // The kicker is optional. When it is absent, the title row drops its 6dp top padding
            // and sits flush under the header.
            if (!kicker.isNullOrBlank()) {
                Text(kicker.uppercase(), color = FsTheme.colors.inkFaint, style = FsTheme.type.eyebrow)
            }
            Row(
                Modifier.fillMaxWidth().padding(top = if (!kicker.isNullOrBlank()) 6.dp else 0.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Uses a 24sp serif title, unlike the display style in CxPageChrome.
                Text(
                    title,
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.serifTitle.copy(fontSize = 24.sp, lineHeight = 30.sp),
                )
                right?.invoke()
            }
            if (!desc.isNullOrBlank()) {
                Text(desc, color = FsTheme.colors.inkFaint, style = FsTheme.type.captionXs.copy(lineHeight = 19.sp), modifier = Modifier.padding(top = 8.dp))
            }
        }
        // The content column matches CxPageChrome, but no tab strip comes before it.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            content = content,
        )
    }
}
