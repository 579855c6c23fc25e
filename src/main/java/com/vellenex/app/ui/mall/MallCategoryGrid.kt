/*
 * Renders the mall's browsing controls in Compose: a wrapping row of category chips with item
 * counts, a row of sort chips, a pill button that opens filtering, and a bottom sheet of filter
 * chips. None of these composables keeps any state of its own. Every selection arrives as a
 * parameter and every tap goes straight out through a callback, so the caller owns the filter
 * values and must recompose with new ones for a highlight to move. Each chip marks the current
 * choice by tone alone, found by comparing its value with the selected value by equality.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/**
 * Shows one chip per category pair, the first element being the id and the second the label, and
 * wraps onto new lines when the width runs out.
 */
@Composable
fun MallCategoryGrid(
    categories: List<Pair<String, String>>,
    counts: Map<String, Int>,
    allCount: Int,
    selected: String,
    onSelect: (String) -> Unit,
) {
    androidx.compose.foundation.layout.FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp),
    ) {
        // Chips follow the list order. If two pairs share an id, both light up when that id is
        // selected.
        categories.forEach { (id, label) ->
            val count = if (id == "all") allCount else counts[id] ?: 0
            FsChip(
                "$label $count",
                tone = if (selected == id) FsTone.Jade else FsTone.Neutral,
                onClick = { onSelect(id) },
            )
        }
    }
}

/** Sort chip row. */
@Composable
fun MallSortChips(sort: MallSort, onChange: (MallSort) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Iterates the enum entries in declaration order, so a new MallSort value gets its own
        // chip with no change here.
        for (value in MallSort.entries) {
            FsChip(
                label = value.label,
                tone = if (sort == value) FsTone.Jade else FsTone.Neutral,
                onClick = { onChange(value) },
                role = true,
            )
        }
    }
}

/** Filter trigger button; shows the active filter count. */
@Composable
fun MallFilterButton(count: Int, onClick: () -> Unit) {
    val c = FsTheme.colors
    // Only a count above zero counts as active. Zero or a negative count gives the plain card look
    // and a label without a number.
    val active = count > 0
    // The modifier order matters. Clip comes before background and clickable, so the fill and the
    // press ripple stay inside the circle. Padding comes last, so the tappable area includes it.
    Row(
        Modifier
            .clip(CircleShape)
            .background(if (active) c.brandSoft else c.card)
            .border(
                1.dp,
                if (active) c.brand.copy(alpha = 0.35f) else c.hairline,
                CircleShape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The icon has no content description, which leaves the text beside it to carry the
        // meaning for accessibility.
        Icon(
            Icons.Default.Tune,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = c.brand,
        )
        Text(
            text = if (active) "筛选 $count" else "筛选",
            color = c.brand,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        )
    }
}

/** Filter sheet with HDEB tabs / WUFA chips / price bands / availability. */
@Composable
fun MallFilterSheet(
    open: Boolean,
    hdeb: String,
    wufa: String,
    priceBand: String,
    onlyEligible: Boolean,
    count: Int,
    onHdeb: (String) -> Unit,
    onWufa: (String) -> Unit,
    onPrice: (String) -> Unit,
    onOnlyEligible: (Boolean) -> Unit,
    onReset: () -> Unit,
    onClose: () -> Unit,
) {
    // Returns before composing anything while closed, so the sheet and its contents exist only
    // while open is true.
    if (!open) return
    FsBottomSheet(visible = open, onDismiss = onClose, title = "筛选商品") {
        val c = FsTheme.colors
        Text(
            "按资料类别筛选（这件商品与哪类资料相关）",
            color = c.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Every chip section works the same way: it reads pairs of value and label, draws one
            // chip per pair, and hands the tapped value to that section's callback. Only the
            // highlight tone differs from section to section.
            for ((value, label) in HDEB_TABS) {
                FsChip(
                    label,
                    tone = if (hdeb == value) FsTone.Info else FsTone.Neutral,
                    onClick = { onHdeb(value) },
                    role = true,
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            "按动作类别筛选（五法＝安神 / 解郁 / 开窍 / 定志 / 养正五类动作）",
            color = c.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            for ((value, label) in WUFA_TABS) {
                FsChip(
                    label,
                    tone = if (wufa == value) FsTone.Jade else FsTone.Neutral,
                    onClick = { onWufa(value) },
                    role = true,
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            "价格区间",
            color = c.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The highlight uses the Gold tone here, against Info for HDEB and Jade for WUFA,
            // which keeps the price selection visually separate.
            for ((value, label) in PRICE_BANDS) {
                FsChip(
                    label,
                    tone = if (priceBand == value) FsTone.Gold else FsTone.Neutral,
                    onClick = { onPrice(value) },
                    role = true,
                )
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            "适配状态",
            color = c.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        // The two fixed chips map to false and true, so exactly one of them is highlighted at any
        // time.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FsChip(
                "全部商品",
                tone = if (!onlyEligible) FsTone.Jade else FsTone.Neutral,
                onClick = { onOnlyEligible(false) },
                role = true,
            )
            FsChip(
                "只看已适配",
                tone = if (onlyEligible) FsTone.Jade else FsTone.Neutral,
                onClick = { onOnlyEligible(true) },
                role = true,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Both buttons take weight(1f), so the row is split equally between them.
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            // Reset only calls onReset; putting the filter values back is left to the caller.
            FsButtonGhost(label = "重置", onClick = onReset, modifier = Modifier.weight(1f))
            // The primary button only closes the sheet. The filters have already taken effect
            // through the chip callbacks, and the count shown is whatever the caller computed for
            // the current filters.
            FsButtonPrimary(
                label = "查看 $count 件",
                onClick = onClose,
                modifier = Modifier.weight(1f),
            )
        }
        Text(
            "筛选只影响展示；blocked / needs_review 结论来自商品档案，不因筛选而改变。",
            color = c.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
