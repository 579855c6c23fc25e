/*
 * Decides whether a catalog SKU passes a HerbFilters value, and draws the collapsible panel that
 * edits that value. The panel never changes filters itself. Every tap builds a new HerbFilters
 * through copy and passes it to onChange, so the caller owns the state and must feed the new value
 * back before the chips update. The only state kept here is the expanded flag. The label helpers
 * turn stored codes into display text for the summary line, and matches checks the same five
 * fields against a SKU.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmSku

/**
 * Each null field in the filter acts as a wildcard, and every non-null field must equal the SKU's
 * value, so a filter with all fields null accepts every SKU. Example: with rx = true and the
 * others null, only SKUs whose rxRequired is true pass.
 */
fun TcmSku.matches(f: HerbFilters): Boolean =
    (f.legalClass == null || legalClass == f.legalClass) &&
        (f.daodi == null || daodi == f.daodi) &&
        (f.channel == null || channel == f.channel) &&
        (f.rx == null || rxRequired == f.rx) &&
        (f.controlled == null || controlled == f.controlled)

/**
 * Known status codes map to fixed labels. Any other non-blank code is shown as it is, and a blank
 * or empty code gets a placeholder, so the summary never shows an empty slot.
 */
fun daodiLabel(status: String): String {
    val daodiVerified = "\u5DF2\u6838\u9A8C"
    val daodiPending = "\u5F85\u6838\u9A8C"
    val daodiNone = "\u65E0\u6838\u9A8C\u8BB0\u5F55"
    return when (status) {
        "verified" -> daodiVerified
        "pending" -> daodiPending
        "none" -> daodiNone
        else -> status.ifBlank { "\u2014" }
    }
}

/**
 * Unknown codes, blank ones included, come back unchanged; unlike daodiLabel, there is no
 * placeholder here.
 */
fun channelLabel(channel: String): String {
    val chClinic = "\u8BCA\u6240"
    val chMedical = "\u533B\u7597"
    val chMall = "\u5546\u57CE"
    return when (channel) {
        "clinic" -> chClinic
        "medical" -> chMedical
        "mall" -> chMall
        else -> channel
    }
}

/** A70 五维筛选：可折叠的单选芯片分组，顶部汇总当前生效的筛选条件。 */
@Composable
fun A70HerbFilterSection(filters: HerbFilters, onChange: (HerbFilters) -> Unit) {
    val filterTitle = "\u4E94\u7EF4\u7B5B\u9009"
    val filterAll = "\u5168\u90E8"
    // This is held with remember, so the panel starts collapsed each time it enters composition.
    var expanded by remember { mutableStateOf(false) }
    // This is computed once with no keys. Class options follow the catalog's first-seen order with
    // duplicates dropped, and later catalog changes are not picked up here.
    val classes = remember { TcmCatalog.skus.map { it.legalClass }.distinct() }
    // Summary entries come in a fixed order: class, origin check, channel, prescription,
    // controlled. The controlled entry is added for any non-null value.
    val active = buildList {
        filters.legalClass?.let { add("\u7C7B\u522B\uFF1A$it") }
        filters.daodi?.let { add("\u6838\u9A8C\uFF1A${daodiLabel(it)}") }
        filters.channel?.let { add("\u6E20\u9053\uFF1A${channelLabel(it)}") }
        filters.rx?.let { add(if (it) "\u9700\u5904\u65B9" else "\u65E0\u9700\u5904\u65B9") }
        if (filters.controlled != null) add("\u6BD2\u6027\u996E\u7247")
    }
    FsSectionCard(
        title = filterTitle,
        trailing = {
            if (active.isNotEmpty()) {
                // The reset link exists only while some summary entry is shown, and it replaces
                // the whole filter with a default-constructed HerbFilters.
                val filtersReset = "\u91CD\u7F6E"
                Text(filtersReset, color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).clickable { onChange(HerbFilters()) }
                        .padding(horizontal = 8.dp, vertical = 2.dp))
            }
        },
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With no active entries, a single placeholder is shown; otherwise the entries are
            // joined with a middle dot. For example, setting class and channel gives two parts.
            Text(text = (active.ifEmpty { listOf("\u672A\u7B5B\u9009\uFF08${filterAll}\uFF09") }).joinToString(" · "),
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            val filtersExpand = "\u5C55\u5F00"
            val filtersCollapse = "\u6536\u8D77"
            Text(if (expanded) filtersCollapse else filtersExpand,
                color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).clickable { expanded = !expanded }
                    .padding(horizontal = 8.dp, vertical = 2.dp))
        }
        // The option groups and the note are composed only while expanded, and collapsing leaves
        // filters unchanged.
        if (expanded) {
            val grpLegal = "\u6CD5\u5B9A\u7C7B\u522B"
            // The null option comes first and stands for no restriction, and each class uses its
            // own code as its label.
            HerbFilterGroup(grpLegal,
                listOf<Pair<String?, String>>(null to filterAll) + classes.map { it to it },
                filters.legalClass) { onChange(filters.copy(legalClass = it)) }
            val filtersGrpDaodi = "\u9053\u5730\u6838\u9A8C"
            val filtersOptDaodiVerified = "\u5DF2\u6838\u9A8C"
            val filtersOptDaodiPending = "\u5F85\u6838\u9A8C"
            val filtersOptDaodiNone = "\u65E0\u8BB0\u5F55"
            HerbFilterGroup(filtersGrpDaodi,
                listOf(null to filterAll, "verified" to filtersOptDaodiVerified, "pending" to filtersOptDaodiPending, "none" to filtersOptDaodiNone),
                filters.daodi) { onChange(filters.copy(daodi = it)) }
            val fChGrpChannel = "\u6E20\u9053"
            val fChCatMedical = "\u533B\u7597"
            val fChCatClinic = "\u8BCA\u6240"
            val fChCatMall = "\u5546\u57CE"
            HerbFilterGroup(fChGrpChannel,
                listOf(null to filterAll, "medical" to fChCatMedical, "clinic" to fChCatClinic, "mall" to fChCatMall),
                filters.channel) { onChange(filters.copy(channel = it)) }
            val fGrpRx = "\u5904\u65B9\u8981\u6C42"
            val fCatPrescription = "\u9700\u5904\u65B9"
            val fCatNonPrescription = "\u65E0\u9700\u5904\u65B9"
            // The group only works with String?, so rx is encoded as the rx and otc keys and
            // decoded back in the callback. For example, rx = false selects otc, and tapping rx
            // sends copy(rx = true).
            HerbFilterGroup(fGrpRx,
                listOf(null to filterAll, "rx" to fCatPrescription, "otc" to fCatNonPrescription),
                filters.rx?.let { if (it) "rx" else "otc" }) {
                onChange(filters.copy(rx = when (it) { "rx" -> true; "otc" -> false; else -> null }))
            }
            val fGrpControlled = "\u6BD2\u6027\u996E\u7247"
            // Only true is ever written. Choosing the null option sets null rather than false, and
            // a stored false shows the null option as selected.
            HerbFilterGroup(fGrpControlled,
                listOf(null to filterAll, "yes" to "\u4EC5\u6BD2\u6027\u996E\u7247"),
                if (filters.controlled == true) "yes" else null) {
                onChange(filters.copy(controlled = if (it == "yes") true else null))
            }
            val fNote = "\u7B5B\u9009\u53EA\u4F5C\u7528\u4E8E\u5C55\u793A\u5C42\uFF0C\u4E0D\u6539\u6863\u6848\u5185\u5BB9\u3001\u68C0\u6D4B\u62A5\u544A\u4E0E\u6E20\u9053\u5206\u6D41\u89C4\u5219\uFF1B\u7F3A\u9879\u6309\u300C\u5F85\u6838\u9A8C / \u5F85\u56DE\u586B\u300D\u5C55\u793A\u3002"
            Text(fNote, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
    }
}

/**
 * Draws one titled single-select group. A chip is highlighted when its value equals selected, so a
 * null selection highlights the null option. Tapping the current chip resends the same value
 * instead of clearing it.
 */
@Composable
private fun HerbFilterGroup(
    title: String,
    options: List<Pair<String?, String>>,
    selected: String?,
    onSelect: (String?) -> Unit,
) {
    Text(title, color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        modifier = Modifier.padding(top = 4.dp))
    // Chips wrap onto new lines, with 4dp gaps between them in both directions.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        options.forEach { (value, label) ->
            FsChip(label, if (selected == value) FsTone.Jade else FsTone.Neutral, { onSelect(value) }, true)
        }
    }
}
