/*
 * Renders the micro-check measurement card: a titled list of items, where each row shows a state
 * badge, the item name with chips, an optional note and reference bar, and a value column that
 * depends on the item's state. MicroCheckItemsSection finds each item's live samples, narrows them
 * to the given device and to positive readings, builds a reference from them, and passes
 * everything to MicroCheckRow. An item with no entry in states is shown as Pending. With no items,
 * the card shows a message that depends on whether a device record exists.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MicroCheckItem
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * 微体检测量项列表：整块卡 = 标题 + 一组条目，条间细分隔线。
 * 体成分项的参考区间取实时 body_component 样本。
 */
@Composable
internal fun MicroCheckItemsSection(
    items: List<MicroCheckItem>,
    states: Map<MetricKey, ItemState>,
    values: Map<MetricKey, String>,
    live: Map<String, List<SampleEntity>>,
    mac: String?,
    record: DeviceRecord?,
) {
    // Read once here and reused for the dividers and the empty-state text.
    val colors = FsTheme.colors
    FsSectionCard("测量项", {}) {
        if (items.isNotEmpty()) {
            Column {
                // The index is used only to decide whether a divider follows the row.
                items.forEachIndexed { i, it ->
                    val key = if (it.key == MetricKey.Body) "body_component" else it.key.code
                    // A missing key gives an empty list. A null mac keeps samples from every
                    // device. Otherwise the match ignores case, so a sample with mac "AA:BB"
                    // passes when mac is "aa:bb".
                    val pts = live[key].orEmpty()
                        .filter { p -> mac == null || p.mac.equals(mac, ignoreCase = true) }
                        .filter { it.value > 0 }
                    // Body always gets bodyFat built from the sample values. Every other key takes
                    // the catalog's fixed entry when of returns one, and falls back to personal
                    // over the same sample values only when of returns null.
                    val ref: MetricReference? = when {
                        it.key == MetricKey.Body -> MetricReferenceCatalog.bodyFat(pts.map { p -> p.value })
                        else -> MetricReferenceCatalog.of(it.key)
                            ?: MetricReferenceCatalog.personal(it.key, pts.map { p -> p.value })
                    }
                    // A missing state falls back to Pending and a missing value stays null. The
                    // foundation flag is looked up by the metric's code string, not by the key
                    // itself.
                    MicroCheckRow(it, states[it.key] ?: ItemState.Pending, values[it.key],
                        SleepFoundationRegistry.isFoundationObservationMetric(it.key.code),
                        reference = ref)
                    // Dividers go only between rows. With three items, dividers follow rows 0 and
                    // 1 but not row 2.
                    if (i != items.lastIndex) {
                        HorizontalDivider(thickness = 1.dp, color = colors.divider)
                    }
                }
            }
        } else {
            // Reached only when items is empty; the card body then holds a centered message
            // instead of rows.
            Box(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A null record means no device is bound or connected. Otherwise the message names
                // the current device as lacking the needed real-time measurements.
                Text(
                    if (record == null) {
                        "尚未连接设备：无法发起微体检。请先在设备页完成绑定或重连。"
                    } else {
                        "当前设备（${record.name}）不支持微体检所需的可实时测量项。\n请切换至支持相应设备能力的设备。"
                    },
                    style = FsTheme.type.captionXs,
                    color = colors.inkA(0.45f),
                )
            }
        }
    }
}

/**
 * The opt-in is needed because FlowRow below is marked experimental.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MicroCheckRow(
    item: MicroCheckItem,
    state: ItemState,
    value: String?,
    foundation: Boolean,
    reference: MetricReference? = null,
) {
    val colors = FsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Done and Failed get tinted badges. Pending, Measuring and any other state share the
        // faint neutral background.
        val badgeColor = when (state) {
            ItemState.Done -> colors.brandSoft
            ItemState.Failed -> colors.risk.copy(alpha = 0.1f)
            else -> colors.inkA(0.05f)
        }
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(badgeColor),
            contentAlignment = Alignment.Center,
        ) {
            // The icon follows the state: a check for Done, a cross for Failed, a lock for
            // Unsupported, and a refresh icon for every other state.
            when (state) {
                ItemState.Done -> Icon(
                    Icons.Default.CheckCircle, contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = colors.brand,
                )
                ItemState.Failed -> Icon(
                    Icons.Default.Close, contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = colors.risk,
                )
                ItemState.Unsupported -> Icon(
                    Icons.Default.Lock, contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = colors.inkA(0.45f),
                )
                else -> Icon(
                    Icons.Default.Refresh, contentDescription = null,
                    modifier = Modifier.size(16.dp), tint = colors.inkA(0.45f),
                )
            }
        }

        // weight(1f) gives this column all the width left over between the fixed badge and the
        // value column, so long names wrap here.
        Column(modifier = Modifier.weight(1f)) {
            // FlowRow lets the chips wrap under the name when the width runs out.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    item.name,
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
                    color = colors.inkA(0.8f),
                )
                // Only DerivedKind.Measured gets the 实测 label with Jade tone. Any other kind shows
                // 推算 with Gold tone.
                FsChip(
                    label = if (item.derivedKind == DerivedKind.Measured) "实测" else "推算",
                    tone = if (item.derivedKind == DerivedKind.Measured) FsTone.Jade else FsTone.Gold,
                    compact = true,
                )
                // Shown only when the registry marks the metric as a foundation observation.
                if (foundation) FsChip(label = "基础观察", tone = FsTone.Jade, compact = true)
            }
            // Nothing is drawn for a null note, spacer included.
            item.note?.let {
                Spacer(Modifier.height(2.dp))
                Text(it, style = FsTheme.type.captionXs, color = colors.inkA(0.45f))
            }
            // 就地迷你区间条
            if (reference != null && reference.rows.isNotEmpty()) {
                // Reached only when a reference exists and has at least one row, so an empty
                // reference takes no space.
                Spacer(Modifier.height(4.dp))
                MiniReferenceBar(reference, Modifier.fillMaxWidth())
            }
        }

        // End alignment keeps the value and unit flush right.
        Column(horizontalAlignment = Alignment.End) {
            // Done shows the value, or "—" when it is null, with the unit below it. Measuring
            // shows "…", and any other remaining state shows "—".
            when (state) {
                ItemState.Done -> {
                    Text(
                        value ?: "—",
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = colors.inkA(0.8f),
                    )
                    Text(item.unit, style = FsTheme.type.captionXs, color = colors.inkA(0.45f))
                }
                // Failed shows text in the risk color, matching its badge.
                ItemState.Failed -> Text(
                    "未取得", style = FsTheme.type.captionXs, color = colors.risk,
                )
                ItemState.Unsupported -> Text(
                    "该设备不支持这项测量", style = FsTheme.type.captionXs, color = colors.inkA(0.45f),
                )
                else -> Text(
                    if (state == ItemState.Measuring) "…" else "—",
                    style = FsTheme.type.captionXs,
                    color = colors.inkA(0.45f),
                )
            }
        }
    }
}
