/*
 * Draws a section card listing three purchase rails as tappable rows, each marked current when the
 * rail argument equals its enum value. Rows never navigate themselves; each hands a route string
 * to onNavigate, the package route coming from R.packagesRoute() and the other two being fixed
 * strings. A null rail leaves every row unhighlighted.
 */
package com.vellenex.app.ui.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.Text

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsSectionCard

/**
 * 「选购三轨 · 分账禁混」提示：慢病套餐 / 商城 / 药品与用药三条入口各走各的；
 * 当前页高亮。
 */
@Composable
fun PurchaseRailsHint(
    /** 当前所在轨道，默认为套餐。 */
    rail: Rail? = Rail.Package,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(
        title = "选购三轨 · 分账禁混",
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
            // Row order is fixed, and isCurrent is a plain equality check, so at most one row is
            // current; for example, rail = Rail.Mall highlights only the second row.
            RailRow(
                title = "① 慢病套餐",
                desc = "管理方案 · SubOrder · 本页",
                isCurrent = rail == Rail.Package,
                onClick = { onNavigate(R.packagesRoute()) },
            )
            RailRow(
                title = "② 商城",
                desc = "营养素/食品/用品 · 购物袋 · 禁饮片",
                isCurrent = rail == Rail.Mall,
                onClick = { onNavigate("app/mall") },
            )
            RailRow(
                title = "③ 药品与用药",
                desc = "处方 → 审方 → 药品订单 · 不进商城",
                isCurrent = rail == Rail.Clinical,
                onClick = { onNavigate("app/clinical/rx") },
            )
        }
    }
}

@Composable
private fun RailRow(
    title: String,
    desc: String,
    isCurrent: Boolean,
    onClick: () -> Unit,
) {
    // The whole row is clickable, not only the trailing label, so tapping the current rail's row
    // still calls onNavigate with its own route.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column the width left after the trailing label, which keeps
        // that label pinned to the right edge.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(
                text = title,
                style = FsTheme.type.caption.copy(fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Medium),
                color = if (isCurrent) FsTheme.colors.brandDark else FsTheme.colors.ink,
            )
            Text(text = desc, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.5f))
        }
        Text(
            text = if (isCurrent) "当前 ›" else "前往 ›",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brand,
        )
    }
}
