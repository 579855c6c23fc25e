/*
 * Builds the clinical hub's entry UI in Compose: a two-card landing block with shortcut chips, a
 * grouped link section drawn from the MEDICAL_GROUPS table, and two card layouts for a single
 * MedicalEntryCard. Every tap turns into a route string passed to the caller's onNavigate
 * callback, so navigation itself happens outside these composables. The one piece of shared state
 * is ClinicalRxTabIntent.initial, which a group item with an rxTab writes just before navigating.
 * Colours, type and spacing all come from FsTheme, read at the top of each composable.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

/**
 * Static table that ClinicalEntryGroupsSection draws as one card per group in list order, with one
 * button per item. Routes may repeat: both items in the second group point at app/clinical/rx and
 * differ only by rxTab, so the second one reaches the same screen with the "针灸" tab preselected.
 * The item count of a group sets both its count chip and how many equal-width buttons share one
 * row, so each of the first group's four items gets about a quarter of the row.
 */
private val MEDICAL_GROUPS: List<MedicalGroup> =
    listOf(
        MedicalGroup(
            title = "就诊",
            desc = "挂号、复诊与病历；互联网诊疗仅适用于复诊。",
            icon = Icons.Default.Person,
            items =
                listOf(
                    MedicalGroupItem(
                        "app/clinical/consult",
                        "互联网复诊",
                        "选医师 · 适宜性判断 · 接诊开方",
                    ),
                    MedicalGroupItem(
                        "app/clinical/care",
                        "照护消息",
                        "医师随访建议 · 患者回复 · 已读回执",
                    ),
                    MedicalGroupItem(
                        "app/clinics",
                        "中医诊所",
                        "资质 · 医师 · 服务 · 时段预约",
                    ),
                    MedicalGroupItem(
                        "app/records",
                        "我的病历",
                        "医生签署后的诊断与处方 · 只读",
                    ),
                ),
        ),
        MedicalGroup(
            title = "处方",
            desc = "处方有效性、核验与针灸外治；药物内容须医师签署。",
            icon = Icons.Default.List,
            items =
                listOf(
                    MedicalGroupItem(
                        "app/clinical/rx",
                        "处方中心",
                        "有效性 / 核验 / 审方 / 额度",
                    ),
                    MedicalGroupItem(
                        "app/clinical/rx",
                        "针灸 / 外治",
                        "四类穴位 · 疗程 · 机构执行",
                        rxTab = "针灸",
                    ),
                ),
        ),
        MedicalGroup(
            title = "药品服务",
            desc = "审方后的调配、代煎与放行追溯。",
            icon = Icons.Default.Build,
            items =
                listOf(
                    MedicalGroupItem(
                        "app/clinical/pharmacy",
                        "药品服务",
                        "调配 · 代煎 · 放行追溯",
                    ),
                ),
        ),
        MedicalGroup(
            title = "用药",
            desc = "药品选购、用药记录与不适申报。",
            icon = Icons.Default.Medication,
            items =
                listOf(
                    MedicalGroupItem(
                        "app/clinical/drugstore",
                        "药品专区",
                        "OTC / 处方药 / 饮片与代煎",
                    ),
                    MedicalGroupItem(
                        "app/medication",
                        "我的用药",
                        "处方 / 诊所治疗 / 代煎，按处方状态执行",
                    ),
                    MedicalGroupItem(
                        "app/clinical/safety",
                        "用药安全",
                        "不适申报与处理（不进普通售后）",
                    ),
                ),
        ),
    )

/**
 * Flat list of eight cards, each holding the route, icon, label and description that MedicalEntry
 * or MedicalEntryCompact draw. It covers eight of the nine distinct routes in MEDICAL_GROUPS, all
 * but app/clinical/care. MedicalEntryCard has no rxTab field, so any tab preselection for these
 * cards has to come through MedicalEntry's onBeforeNavigate.
 */
private val ENTRIES: List<MedicalEntryCard> =
    listOf(
        MedicalEntryCard(
            "app/clinical/consult",
            Icons.Default.Person,
            "互联网复诊",
            "选医师 · 适宜性判断 · 接诊开方",
        ),
        MedicalEntryCard(
            "app/clinics",
            Icons.Default.LocalHospital,
            "中医诊所",
            "资质 · 医师 · 服务 · 时段预约",
        ),
        MedicalEntryCard(
            "app/clinical/rx",
            Icons.Default.List,
            "处方中心",
            "有效性 / 核验 / 审方 / 额度",
        ),
        MedicalEntryCard(
            "app/clinical/pharmacy",
            Icons.Default.Build,
            "药品服务",
            "调配 · 代煎 · 放行追溯",
        ),
        MedicalEntryCard(
            "app/clinical/drugstore",
            Icons.Default.ShoppingCart,
            "药品专区",
            "OTC · 处方药 · 饮片 · 不进单品购物袋",
        ),
        MedicalEntryCard(
            "app/clinical/safety",
            Icons.Default.Warning,
            "用药安全",
            "不适申报与处理（不进普通售后）",
        ),
        MedicalEntryCard(
            "app/medication",
            Icons.Default.Medication,
            "我的用药",
            "处方 / 诊所治疗 / 代煎，按处方状态执行",
        ),
        MedicalEntryCard(
            "app/records",
            Icons.Default.List,
            "我的病历",
            "医生签署后的诊断与处方 · 只读",
        ),
    )

/**
 * Two side-by-side cards, for the drugstore and for consultation, above a row of four shortcut
 * chips. Every target is a hard-coded route string rather than an entry from ENTRIES, so editing
 * ENTRIES does not change this block.
 */
@Composable
fun PharmaLandingDualCards(
    onNavigate: (String) -> Unit,
) {
    // Reading c, ts and sp inside the composable makes the cards follow whichever FsTheme is
    // current at the call site.
    val c = FsTheme.colors
    val ts = FsTheme.type
    val sp = FsTheme.space

    Column(
        verticalArrangement = Arrangement.spacedBy(sp.sm),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(sp.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on both cards splits the row evenly after the sp.sm gap. clip comes
            // before background so the fill follows the rounded card shape, and clickable sits
            // before padding so the whole card, padding included, is the tap target.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(c.brandSoft)
                        .border(1.dp, c.brand.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
                        .clickable { onNavigate("app/clinical/drugstore") }
                        .padding(sp.md),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.ShoppingCart,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = c.brand,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "药品",
                        color = c.ink,
                        style = ts.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // The weighted spacer pushes the chip to the right edge of the header; the
                    // consultation card's header has neither spacer nor chip.
                    Spacer(Modifier.weight(1f))
                    FsChip("凭方", FsTone.Jade, solid = true)
                }
                Text(
                    "处方药 · 饮片 · 代煎；不进单品购物袋",
                    color = c.inkA(0.55f),
                    style = ts.captionXs,
                    modifier = Modifier.padding(top = 6.dp),
                )
                Text(
                    "进药品专区 ›",
                    modifier = Modifier.padding(top = 8.dp),
                    color = c.brand,
                    style = ts.captionXs.copy(fontWeight = FontWeight.Medium),
                )
            }
            // Mirrors the drugstore card with the gold palette. Alignment.Top on the parent row
            // keeps both cards top-aligned when their captions wrap to different heights.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(c.goldSoft)
                        .border(1.dp, c.gold.copy(alpha = 0.28f), RoundedCornerShape(FsTheme.shape.card))
                        .clickable { onNavigate("app/clinical/consult") }
                        .padding(sp.md),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Default.LocalHospital,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = c.goldDeep,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "诊疗",
                        color = c.ink,
                        style = ts.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
                Text(
                    "复诊 · 诊所 · 病历；仅复诊适用互联网诊疗",
                    color = c.inkA(0.55f),
                    style = ts.captionXs,
                    modifier = Modifier.padding(top = 6.dp),
                )
                Text(
                    "去问诊 / 诊所 ›",
                    modifier = Modifier.padding(top = 8.dp),
                    color = c.goldDeep,
                    style = ts.captionXs.copy(fontWeight = FontWeight.Medium),
                )
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Pairs of route to chip label. The chips are not weighted, so each takes its label's
            // width with 8dp between them. The label for app/clinical/pharmacy here differs from
            // the one in ENTRIES, so match these by route, not by label.
            val shortcuts =
                listOf(
                    "app/medication" to "我的用药",
                    "app/clinical/rx" to "处方中心",
                    "app/clinical/pharmacy" to "药事代煎",
                    "app/clinical/safety" to "用药安全",
                )
            // Destructuring each Pair gives every chip's onClick lambda its own route value to
            // capture.
            for ((route, label) in shortcuts) {
                FsChip(label, FsTone.Neutral, onClick = { onNavigate(route) }, solid = true)
            }
        }
    }
}

/**
 * Renders MEDICAL_GROUPS as stacked cards, each with a header (icon, title, item count,
 * description) and a row of equal-width link buttons. An item with an rxTab also sets
 * ClinicalRxTabIntent.initial before navigating.
 */
@Composable
fun ClinicalEntryGroupsSection(onNavigate: (String) -> Unit) {
    val c = FsTheme.colors
    val ts = FsTheme.type
    val sp = FsTheme.space

    Column(
        verticalArrangement = Arrangement.spacedBy(sp.sm),
    ) {
        // Groups render in list order; each outer Column is one card, separated from the next by
        // sp.sm.
        for (group in MEDICAL_GROUPS) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(c.card)
                        .border(1.dp, c.hairline, RoundedCornerShape(FsTheme.shape.card))
                        .padding(sp.md),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier =
                            Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(c.brandSoft),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            group.icon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = c.brand,
                        )
                    }
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .padding(start = sp.sm),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                group.title,
                                color = c.ink,
                                style = ts.bodySm.copy(fontWeight = FontWeight.SemiBold),
                            )
                            Spacer(Modifier.width(8.dp))
                            // The count comes from the list size, e.g. the first group shows "4 项"
                            // and the third "1 项", so adding an item updates the chip without
                            // further edits.
                            FsChip("${group.items.size} 项", FsTone.Neutral, solid = true)
                        }
                        Text(
                            group.desc,
                            color = c.inkA(0.65f),
                            style = ts.captionXs,
                        )
                    }
                }
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = sp.sm),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Each button gets weight(1f), so n items share the row width equally. With
                    // four items and three 8dp gaps, each gets a quarter of the remaining width,
                    // and maxLines = 1 keeps labels on one line however narrow that becomes.
                    for (item in group.items) {
                        Box(
                            modifier =
                                Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(c.brandTint)
                                    .clickable {
                                        // Preselect the tab shown on the prescription screen
                                        item.rxTab?.let { ClinicalRxTabIntent.initial = it }
                                        // Navigation follows the optional rxTab write, so the
                                        // value is already set when the route is handed to
                                        // onNavigate. A null rxTab skips the write and leaves
                                        // whatever value ClinicalRxTabIntent.initial already held.
                                        onNavigate(item.route)
                                    }
                                    .padding(vertical = 8.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                item.label,
                                color = c.brand,
                                style = ts.captionXs.copy(fontWeight = FontWeight.Medium),
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Full-width row card for one MedicalEntryCard: icon tile, label and description, then a trailing
 * arrow. The caller's modifier is applied first, so any size or weight it carries wraps the clip,
 * border and padding defined here.
 */
@Composable
private fun MedicalEntry(
    card: MedicalEntryCard,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
    onBeforeNavigate: (() -> Unit)? = null,
) {
    val c = FsTheme.colors
    val ts = FsTheme.type
    val sp = FsTheme.space

    Row(
        modifier =
            modifier
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(c.card)
                .border(1.dp, c.hairline, RoundedCornerShape(FsTheme.shape.card))
                .clickable {
                    // onBeforeNavigate runs first, so a caller can set state the target screen
                    // needs, such as a preselected tab, before the route is passed on. When it is
                    // null, the tap only navigates.
                    onBeforeNavigate?.invoke()
                    onNavigate(card.route)
                }
                .padding(sp.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier =
                Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.brandSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                card.icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = c.brand,
            )
        }
        Spacer(Modifier.width(sp.md))
        // weight(1f) lets the text column take all the space left between the 40dp tile and the
        // arrow, which keeps the arrow at the right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                card.label,
                color = c.ink,
                style = ts.bodySm.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                card.desc,
                color = c.inkA(0.45f),
                style = ts.captionXs,
            )
        }
        Icon(
            Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = c.inkA(0.25f),
        )
    }
}

/**
 * Tile variant of MedicalEntry for grid-like layouts: icon, one-line label and up to two lines of
 * description stacked vertically, with no arrow and no onBeforeNavigate hook.
 */
@Composable
private fun MedicalEntryCompact(
    card: MedicalEntryCard,
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = FsTheme.colors
    val ts = FsTheme.type
    val sp = FsTheme.space
    // Built once so that clip and border use the same shape.
    val shape = RoundedCornerShape(FsTheme.shape.card)

    Column(
        modifier =
            modifier
                .heightIn(min = 132.dp)
                .clip(shape)
                .background(c.card)
                .border(1.dp, c.hairline, shape)
                .clickable { onNavigate(card.route) }
                .padding(sp.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier =
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(c.brandSoft),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                card.icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = c.brand,
            )
        }
        // maxLines = 1 with no overflow setting clips a long label. The description below instead
        // ends with an ellipsis after two lines.
        Text(
            card.label,
            color = c.ink,
            style = ts.bodySm.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.padding(top = 8.dp),
            maxLines = 1,
        )
        Text(
            card.desc,
            color = c.inkA(0.45f),
            style = ts.captionXs,
            modifier = Modifier.padding(top = 4.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * One card in ClinicalEntryGroupsSection. The order of items sets the button order from left to
 * right, and items.size feeds the count chip.
 */
private data class MedicalGroup(
    val title: String,
    val desc: String,
    val icon: ImageVector,
    val items: List<MedicalGroupItem>,
)

/** A grouped link on the Medical hub. */
private data class MedicalGroupItem(val route: String, val label: String, val desc: String, val rxTab: String? = null)

/**
 * Data for MedicalEntry and MedicalEntryCompact. Unlike MedicalGroupItem, it carries its own icon
 * and has no rxTab.
 */
private data class MedicalEntryCard(
    val route: String,
    val icon: ImageVector,
    val label: String,
    val desc: String,
)
