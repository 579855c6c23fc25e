/*
 * Renders the explanation area under a single metric measurement. It stacks a reference card, an
 * optional collapsible guidance card looked up by metric key, an info notice, a brand-tinted row
 * about how records are stored, a device notice when a model is active, and two action buttons.
 * The expanded state is owned by the caller: it arrives as guidanceExpanded and is changed only
 * through onToggleGuidance. The private GuidanceBlock draws each titled bullet list inside the
 * expanded guidance card.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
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
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.device.RedlineNotice
import com.vellenex.app.data.content.MetricGuidanceRegistry
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.data.mock.DeviceModel
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec

@Composable
fun MeasureExplainSection(
    measureReference: MetricReference,
    metric: MetricKey,
    spec: MetricSpec?,
    guidanceExpanded: Boolean,
    onToggleGuidance: () -> Unit,
    activeModel: DeviceModel?,
    onOpenMicroCheck: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // A null spec falls back to a generic label, and both card titles reuse this name.
    val name = spec?.name ?: "指标"
    MetricReferenceCard(measureReference, "参考 · $name")

    // When the registry has no guidance for this metric, the whole guidance card is omitted and
    // the rest of the section still renders.
    val guidance = MetricGuidanceRegistry.of(metric)
    if (guidance != null) {
        // The expand/collapse label only invokes onToggleGuidance; the caller must flip
        // guidanceExpanded and recompose, or neither the label nor the content changes.
        FsSectionCard(
            title = "$name · 测量规范与解读",
            action = {
                Text(
                    if (guidanceExpanded) "收起" else "展开",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.brand,
                    modifier = Modifier.clickable { onToggleGuidance() },
                )
            },
        ) {
            // The definition is shown in both states, so a collapsed card is never empty.
            Text(
                guidance.definition,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            if (guidanceExpanded) {
                GuidanceBlock("怎么测", guidance.method)
                GuidanceBlock("参考范围（科普参照，非诊断）", guidance.reference)
                GuidanceBlock("影响因素", guidance.factors)
                // Red-flag bullets take the risk colour to stand out; the block title keeps its
                // fixed colour because GuidanceBlock ignores the colour for titles.
                GuidanceBlock("何时就医", guidance.redFlags, FsTheme.colors.risk)
                // The evidence level is folded into the block title, and its bullets are dimmer
                // (alpha 0.45 versus the default 0.65).
                GuidanceBlock(
                    "依据 · ${guidance.evidenceLevel}",
                    guidance.evidence,
                    FsTheme.colors.inkA(0.45f),
                )
            } else {
                // In the collapsed state, a dimmed hint replaces all five blocks.
                Text(
                    "展开可查看测量方法、参考范围、影响因素与就医提示。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        }
    }

    FsNoticeBar(
        "本页是单次手动测量，只列出当前设备支持、且可以立即测量的项目。所谓“连续监测”其实是设备在后台自动记录、App 再读取历史，并不是每秒实时；是否异常按已审核的判断规则给出，设备读数本身不作诊断。",
        tone = FsTone.Info,
    )
    // Order matters: clip comes before background so the tint fills the rounded shape, and padding
    // comes last so content sits inside the border.
    val measurementSafetyModifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(FsTheme.shape.card))
        .background(FsTheme.colors.brandTint)
        .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.card))
        .padding(FsTheme.space.md)

    Row(
        modifier = measurementSafetyModifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand,
        )
        // weight(1f) gives the text the width left after the 16dp icon and 8dp gap, so it wraps
        // instead of pushing the icon out.
        Text(
            "测量记录会连同设备、测量时间与来源一起保存，原始数值不会被改写；设备或算法发生变化后，前后趋势不直接比较；需要专业判断时会转交专业人员审核。",
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brandDark,
        )
    }
    // The device notice appears only when a model is active; with null nothing is drawn here.
    if (activeModel != null) {
        RedlineNotice(activeModel)
    }

    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the row width evenly between the two buttons.
        FsButtonGhost("一键微体检", onOpenMicroCheck, modifier = Modifier.weight(1f))
        FsButtonGhost("监测设置与校准", onOpenSettings, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun GuidanceBlock(title: String, items: List<String>, color: Color = FsTheme.colors.inkA(0.65f)) {
    // An empty list draws nothing, so a missing field leaves no blank box in the card.
    if (items.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.cardAlt.copy(alpha = 0.6f))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The title always uses the default ink colour; only the bullets take the color parameter.
        Text(title, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.65f))
        items.forEach { item ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Text("·", style = FsTheme.type.captionXs, color = color)
                // The weighted item text wraps beside its bullet rather than under it.
                Text(item, style = FsTheme.type.captionXs, color = color, modifier = Modifier.weight(1f))
            }
        }
    }
}
