/*
 * Renders a screen where the user picks model points and sees the conditions, items and packages
 * that match that pick. Two pieces of remembered state drive it: the set of selected point keys
 * and a flag for the rules sheet. Each recomposition filters the three mapped lists against the
 * current keys. The selector section receives the counts of those lists, and the sections below
 * receive the lists themselves. The items and packages sections pass onOpen through, and the
 * header handles onBack and opens the sheet.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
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
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold

@Composable
fun A36ModelMapScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    var selectedKeys by remember { mutableStateOf(setOf<String>()) }
    var showRules by remember { mutableStateOf(false) }
    // Membership is checked by pointKey(p), not by the point itself, so two points with the same
    // key flip the same entry. For example, toggling a point with key k turns {} into {k}, and
    // toggling it again returns {}.
    fun toggle(p: ModelPoint) { selectedKeys = if (pointKey(p) in selectedKeys) selectedKeys - pointKey(p) else selectedKeys + pointKey(p) }

    // These filters are not remembered, so they rerun on every recomposition and always reflect
    // the latest selection. Conditions are matched on evPoints, while items and packages are
    // matched on points.
    val conditions = MAPPED_CONDITIONS.filter { pointsMatch(it.evPoints, selectedKeys) }
    val items = MAPPED_ITEMS.filter { pointsMatch(it.points, selectedKeys) }
    val packages = MAPPED_PACKAGES.filter { pointsMatch(it.points, selectedKeys) }

    FsScaffold(
        hero = { FsHeroCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // clip comes before background and clickable, so both the tint and the touch
                // ripple stay inside the rounded chip shape.
                Box(
                    Modifier.size(32.dp).clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.onBrandText.copy(alpha = 0.12f)).clickable { onBack() },
                    contentAlignment = Alignment.Center
                ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = FsTheme.colors.onBrandText, modifier = Modifier.size(16.dp)) }
                Spacer(Modifier.width(FsTheme.space.sm))
                Column(Modifier.weight(1f)) {
                    Text("理解 · 图谱", color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
                    Text("理论模型对应", color = FsTheme.colors.onBrandText, fontWeight = FontWeight.Bold, style = FsTheme.type.displaySm)
                }
                // This chip only sets showRules to true; the sheet's onClose is the only place
                // that sets it back to false.
                Text("对应规则 ›", color = FsTheme.colors.onBrandText, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.onBrandText.copy(alpha = 0.12f)).clickable { showRules = true }.padding(horizontal = 12.dp, vertical = 4.dp))
            }
            Text("一个对象可对应多个模型点 · 点选模型点做交叉查看", color = FsTheme.colors.onBrandText.copy(alpha = 0.85f), style = FsTheme.type.bodySm)
        } },
    ) {
        // The three counts are the sizes of the filtered lists above, so they match what the
        // sections below display. onClear replaces the selection with an empty set instead of
        // toggling each key.
        A36ModelPointSelectorSection(
            selected = selectedKeys,
            hitPaths = conditions.size,
            singleItems = items.size,
            comboItems = packages.size,
            onToggle = { p -> toggle(p) },
            onClear = { selectedKeys = emptySet() },
        )

        A36MappedConditionsSection(conds = conditions)

        A36MappedItemsSection(items = items, onOpen = onOpen)

        A36MappedPackagesSection(packages = packages, onOpen = onOpen)

        A36SleepFoundationCard()

        A36FoundationEdgesSection()

        A36ModelMapFootnote()

        // The sheet is always part of the content, and only the visible flag decides whether it
        // shows.
        A36MappingRulesSheet(
            visible = showRules,
            onClose = { showRules = false },
        )
    }
}
