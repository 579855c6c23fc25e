/*
 * Renders the header of the pharmacy-service flow in Compose: a 40dp stepper bar with previous and
 * exit text actions, and a hero card whose subtitle and chips switch on whether dispensing or
 * decoction records exist. Callers own all state and pass in counts, flags and callbacks.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/** Stepper 顶栏. */
@Composable
fun ClinicalPharmacyStepHeaderSection(step: Int, total: Int, onPrev: () -> Unit, onExit: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(FsTheme.colors.card).height(40.dp).padding(horizontal = FsTheme.space.pageH),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        // Step and total are printed as given, with no range check, so step 3 of 7 reads 第 3/7 步.
        Text("第 $step/$total 步", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Text("·", Modifier.padding(horizontal = 4.dp), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.20f))
        // The weight takes the leftover width, which pushes both actions to the trailing edge and
        // ellipsizes the title on narrow screens.
        Text("药品服务", Modifier.weight(1f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.80f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        ClinicalPharmacyStepAction("上一步", onPrev); ClinicalPharmacyStepAction("退出", onExit)
    }
}

@Composable
private fun ClinicalPharmacyStepAction(t: String, onClick: () -> Unit) {
    // Clipping before clickable keeps the press ripple inside the rounded chip shape, and padding
    // after clickable makes the padded area part of the touch target.
    Text(t, Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).clickable { onClick() }.padding(horizontal = 8.dp, vertical = 4.dp),
        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
}

/** Hero. */
@Composable
fun ClinicalPharmacyHeroSection(
    dispenseCount: Int,
    decoctCount: Int,
    onBack: () -> Unit,
    // 按 hasDispense/hasDecoct 切换 chip 文案；两者都没有时才显示 Mock 时间线提示
    hasDispense: Boolean = false,
    hasDecoct: Boolean = false,
) {
    val anyRecord = hasDispense || hasDecoct
    FsHeroCard(true) {
        // With any record, the subtitle shows only the counts; otherwise it adds the label at
        // index 5 of ROUTE_STEPS in front of them.
        ClinicalBackBar(onBack, "药品服务", if (anyRecord) "调配记录 $dispenseCount 单 · 代煎 $decoctCount 单（只读，不伪造进度）" else "当前环节：${ROUTE_STEPS[5].label} · 调配 $dispenseCount 单 · 代煎 $decoctCount 单")
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs), verticalAlignment = Alignment.Top) {
            // Branches run from most to least specific, so when both flags are true the combined
            // chip shows instead of two separate ones.
            when {
                hasDispense && hasDecoct -> FsStatusChip("已接调配/代煎记录", FsTone.Jade)
                hasDispense -> FsStatusChip("已接调配记录", FsTone.Jade)
                hasDecoct -> FsStatusChip("已接代煎记录", FsTone.Jade)
                else -> FsStatusChip("演示 · Mock 时间线（未接真调配/代煎）", FsTone.Gold)
            }
            // 有代煎记录时标注温控追溯尚未开通
            if (hasDecoct) FsStatusChip("温控全量追溯暂未开通", FsTone.Gold)
        }
    }
}
