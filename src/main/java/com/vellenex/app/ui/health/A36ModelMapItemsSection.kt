/*
 * Renders two section cards that list objects mapped to model points: one for mall, service and
 * product items, and one for packages and their components. Both cards walk their list in order
 * and put a hairline divider between entries. Each entry gets a header row, then model-point chips
 * in a wrapping FlowRow. Neither composable navigates by itself: it hands a route string to the
 * caller's onOpen. The items card has one shared mall button, while each package gets its own
 * button built from its pathwayId.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip

/** 商城 / 服务 / 商品对象——挂接模型节点 */
@Composable
fun A36MappedItemsSection(
    items: List<MappedItem>,
    onOpen: (String) -> Unit,
) {
    // The subtitle counts every item in the list. An empty list still draws the card with "0 个对象"
    // and only the bottom button.
    FsSectionCard(
        title = "商城 · 服务 · 商品 ↔ 模型点",
        subtitle = { Text("${items.size} 个对象", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        // Checking i > 0 puts the divider between entries only, so none appears above the first or
        // below the last.
        items.forEachIndexed { i, it ->
            if (i > 0) HorizontalDivider(color = FsTheme.colors.hairline, thickness = 1.dp)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(it.id, color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                    Text("${it.group} · ${it.legalClass}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    // The chip's label and its tone both come from the same it.fit value, so they
                    // always describe the same verdict.
                    FsStatusChip(fitVerdictName(it.fit), fitTone(it.fit))
                }
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // FlowRow wraps the chips onto new lines, so an item with many points grows
                    // taller instead of overflowing sideways.
                    for (pc in it.points) PointChip(pc, false)
                }
                // ifEmpty applies to the joined string, so an empty condRefs list shows "——". For
                // example, refs [a, b] become "nameOf(a)、nameOf(b)".
                Text(
                    "连接路径：" + it.condRefs.joinToString("、") { cid -> condNameOf(cid) }.ifEmpty { "——" },
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
            }
        }
        // This button sits outside the loop, so it appears once per card and always opens
        // "app/mall", whatever items are shown.
        FsButtonGhost(
            text = "去商城看单品（按主法筛选 + 理论适配档案）",
            onClick = { onOpen("app/mall") },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.sm),
        )
    }
}

/** 组合包（套餐）——各组件挂接的模型点 */
@Composable
fun A36MappedPackagesSection(
    packages: List<MappedPackage>,
    onOpen: (String) -> Unit,
) {
    // Counts packages, not components. An empty list leaves a card with only the header.
    FsSectionCard(
        title = "组合包 · 组件 ↔ 模型点",
        subtitle = { Text("${packages.size} 个套餐", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        packages.forEachIndexed { i, pkg ->
            if (i > 0) HorizontalDivider(color = FsTheme.colors.hairline, thickness = 1.dp)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(pkg.name, color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold))
                    Text("${pkg.tract} · ${pkg.tierLabel}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
                // A required component "X" with skuNames [s1, s2] reads "必选 · X（s1、s2）". With no
                // skuNames, the parenthesised part is dropped.
                pkg.comps.forEach { comp ->
                    Text(
                        (if (comp.required) "必选 · " else "可选 · ") + comp.name +
                            (if (comp.skuNames.isNotEmpty()) "（${comp.skuNames.joinToString("、")}）" else ""),
                        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                    )
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        for (pc in comp.points) PointChip(pc, false)
                    }
                }
                // The route embeds the package's pathwayId, so pathwayId "p7" opens
                // "app/packages/pathway/p7".
                FsButtonGhost(
                    text = "看套餐",
                    onClick = { onOpen("app/packages/pathway/${pkg.pathwayId}") },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
