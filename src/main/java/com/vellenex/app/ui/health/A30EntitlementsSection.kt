/*
 * Lists active entitlements in a titled section card with their count as trailing header text.
 * Each row shows name, provider and owner, a filled chip with the kind or a default label when
 * kind is null, and usage as used/total, such as 3/5, or an on-demand label when total is zero or
 * less.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.Entitlement

@Composable
fun A30EntitlementsSection(entitlements: List<Entitlement>) {
    // The header count uses the full list size, so 10 entitlements read 10 while only eight rows
    // render.
    FsSectionCard(
        title = "服务与权益",
        trailing = {
            Text(
                "${entitlements.size} 项进行中",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        // An empty list shows only this hint, since the loop below then draws nothing.
        if (entitlements.isEmpty()) {
            Text(
                "暂无进行中的权益；待资料/待设备权益会在满足条件后启动。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // Only the first eight entitlements are listed.
        entitlements.take(8).forEach { entitlement ->
            FsListRow(
                title = entitlement.name,
                subtitle = "${entitlement.provider} · ${entitlement.owner}",
                leading = {
                    FsChip(
                        label = entitlement.kind ?: "服务",
                        tone = FsTone.Jade,
                        filled = true,
                    )
                },
                trailing = {
                    Text(
                        text = if (entitlement.total > 0) "${entitlement.used}/${entitlement.total}" else "按需",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                },
            )
        }
    }
}
