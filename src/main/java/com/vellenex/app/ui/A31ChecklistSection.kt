/*
 * Shows a checklist card in which each CheckItem becomes a tappable row. Whether item.done is set
 * decides the row's icon background, icon tint and trailing marker. The row's subtitle joins the
 * item's note and next step, and a tap hands item.route to the caller's onNavigate. The list and
 * the navigation action both come from the caller, and the card keeps no state of its own.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard

/** 资料核对清单——逐项展示完成状态、备注与下一步，点击进入对应页面补齐 */
@Composable
internal fun A31ChecklistSection(checklist: List<CheckItem>, onNavigate: (String) -> Unit) {
    FsSectionCard(title = "五类资料核对", trailing = {
        Icon(Icons.Default.CheckCircle, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
    }) {
        // Rows follow the list's order; an empty list leaves a card with only its title and header
        // icon.
        for (item in checklist) {
            // sub joins note and next with a newline, so they show as two lines under the label.
            FsListRow(
                label = item.label, sub = item.note + "\n" + item.next,
                leading = {
                    Box(Modifier.size(32.dp).clip(RoundedCornerShape(10.dp))
                        .background(if (item.done) FsTheme.colors.brandTint else FsTheme.colors.goldSoft),
                        contentAlignment = Alignment.Center) {
                        // The icon is picked by exact label text, so any unlisted or reworded
                        // label falls back to the cart icon; two different labels share the Lock
                        // icon.
                        val ic = when (item.label) {
                            "身份与授权" -> Icons.Default.Lock
                            "生活行为背景" -> Icons.Default.Refresh
                            "设备与方法版本" -> Icons.Default.Settings
                            "服务与复盘授权" -> Icons.Default.Lock
                            "病历与检查资料" -> Icons.Default.Favorite
                            else -> Icons.Default.ShoppingCart
                        }
                        // Completion shows three ways at once: done items get brand colours and a
                        // check mark, while open ones get gold tones and a "待补" chip.
                        Icon(ic, null, Modifier.size(16.dp),
                            tint = if (item.done) FsTheme.colors.brand else FsTheme.colors.goldDeep)
                    }
                },
                trailing = {
                    if (item.done) Icon(Icons.Default.CheckCircle, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
                    else FsStatusChip("待补", tone = FsTone.Gold)
                },
                chevron = true, onClick = { onNavigate(item.route) }
            )
        }
    }
}
