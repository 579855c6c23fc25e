/*
 * Onboarding screen pieces: a header that counts recorded evidence, a step bar with one marker per
 * DOMAINS entry, a hint for the first incomplete domain with an inline field, a no-device notice,
 * and a bottom action bar. None of them keeps state. Evidence lists, the first incomplete domain
 * and its pending item, and the map of half-typed values all come from the caller. Edits go back
 * through onEditingValueChange, and record, help, complete and bind-device actions are reported
 * only through callbacks. The caller stays the single owner of what has been entered.
 */
package com.vellenex.app.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus

/**
 * Header card with a title row on the left and a progress chip on the right. Below it sit an
 * explanatory caption and a tappable link that calls onOpenHelp.
 */
@Composable
internal fun OnboardingHeaderSection(
    evidence: List<EvidenceItem>?,
    onOpenHelp: () -> Unit,
) {
    FsHeroCard(true) {
        // titleRow —— eyebrow + h1 + trailing 进度
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    "健康档案 · 神/食/境/体 四类资料",
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                    style = FsTheme.type.captionXs,
                )
                Text(
                    "渐进建档",
                    color = FsTheme.colors.onBrandText,
                    style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                )
            }
            // A null evidence list counts as empty, so the chip reads 0/0 instead of failing. The
            // count covers every item with status Available. Example: five items with three
            // Available gives "已记录 3/5".
            val done = (evidence ?: emptyList()).count { it.status == EvidenceStatus.Available }
            // Tone switches on the count only: Jade once at least one item is recorded, Gold while
            // none are. So 0/5 and 0/0 both show Gold.
            FsStatusChip("已记录 $done/${evidence?.size ?: 0}", if (done > 0) FsTone.Jade else FsTone.Gold)
        }
        Text(
            "神/食/境/体 四类资料的最小必需项；缺哪一类只降低可信度，不会当成正常，未知项标「待补资料」，不填造数据。",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
            style = FsTheme.type.caption,
        )
        // Clip comes before clickable so the press feedback follows the rounded chip shape. The
        // top padding sits outside the tap area. The vertical padding after clickable widens the
        // touch target inside it.
        Row(
            modifier = Modifier
                .padding(top = 2.dp)
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .clickable { onOpenHelp() }
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Default.Info,
                contentDescription = null,
                tint = FsTheme.colors.gold,
                modifier = Modifier.size(12.dp),
            )
            Text(
                " 为什么要分四类资料建档？",
                color = FsTheme.colors.gold,
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/* ---------- 4 类资料进度条 ---------- */

@Composable
internal fun DomainStepBar(byDomain: Map<Domain, List<EvidenceItem>>) {
    // Horizontal progress strip with one circle and label per DOMAINS entry, joined by thin
    // connector lines. The clip rounds only the top corners, so the strip can sit flush on
    // whatever is placed below it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(
                RoundedCornerShape(
                    topStart = FsTheme.shape.card,
                    topEnd = FsTheme.shape.card,
                    bottomStart = 0.dp,
                    bottomEnd = 0.dp,
                )
            )
            .background(FsTheme.colors.card.copy(alpha = 0.95f))
            .border(
                1.dp,
                FsTheme.colors.brand.copy(alpha = 0.05f),
                RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A domain missing from byDomain is treated as having no items, so it shows as not done.
        DOMAINS.forEachIndexed { i, d ->
            val items = byDomain[d.key] ?: emptyList()
            // A domain counts as done only if it has at least one item and every item is
            // Available. Example: two items with one Available is not done, and an empty domain is
            // never done.
            val allDone = items.isNotEmpty() && items.all { it.status == EvidenceStatus.Available }
            // Every entry except the last takes an equal weighted share, and its connector
            // stretches to fill that share. The last entry is sized to its content, so the strip
            // ends at its circle.
            Row(
                modifier = if (i < DOMAINS.size - 1) Modifier.weight(1f) else Modifier,
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(if (allDone) FsTheme.colors.brand else FsTheme.colors.brandSoft),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Done domains swap their own icon for a white check on the solid brand
                        // circle. Pending ones keep d.icon on the soft background.
                        if (allDone) {
                            Icon(
                                Icons.Default.CheckCircle,
                                contentDescription = null,
                                tint = Color.White,
                                modifier = Modifier.size(16.dp),
                            )
                        } else {
                            Icon(
                                d.icon,
                                contentDescription = null,
                                tint = FsTheme.colors.brand,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                    Text(
                        d.short,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
                // Connectors appear only between entries. The 14dp top padding puts the 1dp line
                // at half the 28dp circle height, level with the circle centres.
                if (i < DOMAINS.size - 1) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 6.dp, top = 14.dp, end = 6.dp)
                            .height(1.dp)
                            .background(FsTheme.colors.brand.copy(alpha = 0.2f)),
                    )
                }
            }
        }
    }
}

/* ---------- 下一步提示 ---------- */

@Composable
internal fun NextStepHintSection(
    firstIncompleteMeta: DomainMeta?,
    firstPendingItem: EvidenceItem?,
    editingValues: Map<String, String>,
    onEditingValueChange: (itemId: String, value: String) -> Unit,
    onRecord: (EvidenceItem) -> Unit,
) {
    // Nothing is drawn when there is no incomplete domain, so the whole section disappears once
    // all domains are done.
    val meta = firstIncompleteMeta ?: return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
            .border(
                1.dp,
                FsTheme.colors.brand.copy(alpha = 0.2f),
                RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            "下一步：先补 ${meta.short} · ${meta.name}",
            color = FsTheme.colors.brandDark,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        )
        // A domain can be incomplete and still have no pending item. In that case the field is
        // replaced by a pointer to the cards below.
        if (firstPendingItem != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.weight(1f)) {
                    // An item id with no entry in editingValues shows an empty field. Keystrokes
                    // are sent up keyed by the item id, and the caller must write them back into
                    // the map for the field to update.
                    val v = editingValues[firstPendingItem.id].orEmpty()
                    // The item's note is passed when present, otherwise the fixed prompt about
                    // leaving it as "待补资料".
                    FsField(
                        v,
                        { onEditingValueChange(firstPendingItem.id, it) },
                        firstPendingItem.note ?: "填写后记录（不填保持待补资料）",
                    )
                }
                Spacer(Modifier.width(8.dp))
                // onRecord receives only the item, not the typed text. The caller has to read the
                // value from its own editingValues by the item's id.
                FsButtonGhost(
                    "记录",
                    onClick = { onRecord(firstPendingItem) },
                    modifier = Modifier.width(72.dp),
                )
            }
            Text(
                "未填写时保持「待补资料」；不填造数据，缺失只限制对应判断。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        } else {
            Text(
                "该类别暂无待补条目，可在下方卡片中继续补充。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/* ---------- 无设备提示 ---------- */

@Composable
internal fun NoDeviceHint() {
    // Static notice with the same card styling as the next-step hint, so the two look like one
    // family.
    Text(
        "没有设备也可以继续，自报资料同样有效；设备数据只是让观察更连续，缺失的项可以稍后再补。",
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
            .border(
                1.dp,
                FsTheme.colors.brand.copy(alpha = 0.2f),
                RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(16.dp),
        color = FsTheme.colors.brandDark,
        style = FsTheme.type.captionXs,
    )
}

/* ---------- 底部 CTA ---------- */

@Composable
internal fun OnboardingBottomBar(
    onComplete: () -> Unit,
    onBindDevice: () -> Unit,
) {
    // Bottom action bar: a 1dp divider on top, then the centered button column on a nearly opaque
    // card background.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FsTheme.colors.card.copy(alpha = 0.95f)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(FsTheme.colors.inkA(0.05f)),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = FsTheme.space.pageH, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Both buttons only forward clicks to the caller. Completing onboarding does not check
            // whether any evidence was recorded.
            FsButtonPrimary(
                "完成建档，回稳态总览",
                onClick = onComplete,
                modifier = Modifier.fillMaxWidth(),
            )
            FsButtonGhost(
                "可选：先去绑定设备",
                onClick = onBindDevice,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
            )
            // Footer caption under the buttons, repeating that missing data only limits the
            // related judgements.
            Text(
                "缺少的基线只限制对应判断，不填造数据；选购套餐请从稳态起步清单进入",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
