/*
 * Renders a home-screen card for the Zhoushen layer's pending association hypothesis, taken from
 * the passed list of layer snapshots. It collects the AxisHypothesisStore entries as Compose
 * state, then runs a chain of early returns before building anything. The card shows a review
 * chip, the summary or a fallback sentence, up to three item lines, an optional confounder count,
 * and a ghost button that passes a fixed route to onNavigate.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.HypothesisStatus
import com.vellenex.app.data.model.Layer
import com.vellenex.app.domain.theory.AxisHypothesisStore
import com.vellenex.app.domain.theory.TheoryEngine

/**
 * 轴神层的待验证关联卡片。
 *
 * 仅当 [AxisHypothesisStore.statusOf] 仍为 [HypothesisStatus.Proposed] 时绘制；
 * 摘要为空且没有条目时不绘制。
 */
@Composable
fun A03HomeAxisSection(
    layers: List<TheoryEngine.LayerSnapshot>,
    onNavigate: (String) -> Unit,
) {
    val implicit by AxisHypothesisStore.entries.collectAsState()
    // 读取一次，使假设状态变化时本卡重组
    @Suppress("UNUSED_EXPRESSION")
    implicit.size
    // Takes the first snapshot whose layer is Zhoushen; if none exists the card is skipped
    // entirely.
    val zhou = layers.find { it.layer == Layer.Zhoushen } ?: return
    // The store key is built from the layer's name in lower case, so a name of Zhoushen gives
    // home-axis-zhoushen.
    val id = "home-axis-${zhou.layer.name.lowercase()}"
    // The store is asked with this key and the snapshot's own axisStatus, and any result other
    // than Proposed hides the card.
    if (AxisHypothesisStore.statusOf(id, zhou.axisStatus) != HypothesisStatus.Proposed) return
    if (zhou.summary.isBlank() && zhou.items.isEmpty()) return
    FsSectionCard("待验证关联 · 轴神") {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            FsChip("待专业复核", tone = FsTone.Gold, compact = true)
            Text(
                "可能有关，还不能确定",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // The fallback sentence is only reached when the summary is blank but items exist, since
        // the blank-and-empty case already returned.
        Text(
            text = zhou.summary.ifBlank {
                "当前有待验证的关联假设，不等于病因结论。"
            },
            color = FsTheme.colors.inkA(0.75f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier.padding(top = 8.dp),
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(top = 6.dp),
        ) {
            // Only the first three items are shown, so five items display the first three and drop
            // the rest.
            zhou.items.take(3).forEach { line ->
                Text(
                    text = "· $line",
                    color = FsTheme.colors.inkA(0.55f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
        // The confounder line shows only the count of refs, never their contents, and is omitted
        // when the list is empty.
        if (zhou.confounderRefs.isNotEmpty()) {
            Text(
                text = "可能混杂因素已登记 ${zhou.confounderRefs.size} 项；反证与混杂详见三层解读。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
        Spacer(Modifier.height(8.dp))
        // Every tap sends the same route string app/layers to the caller's navigation callback.
        FsButtonGhost(
            text = "查看三层解读（含反证与混杂）",
            onClick = { onNavigate("app/layers") },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
