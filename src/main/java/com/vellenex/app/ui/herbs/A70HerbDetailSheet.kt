/*
 * Bottom sheet for one herbal SKU. It shows a wrapping row of chips for legal class, channel and
 * the prescription and controlled flags, then labelled text fields, then one full-width action
 * button whose label and handler come from the caller. Fields with blank text are skipped, except
 * the daodi verification field, which always shows what daodiLabel returns. The sheet keeps no
 * state; closing it just calls onClose.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmSku

/**
 * 药材档案详情：法定类别、渠道、道地与批次、微量元素、宣称边界与安全提示；
 * 唯一动作按法定类别分流（处方 / 诊所 / 商城），由调用方给出文案与去向。
 */
@Composable
fun A70HerbDetailSheet(
    sku: TcmSku,
    ctaLabel: String,
    onCta: () -> Unit,
    onClose: () -> Unit,
) {
    // Always open: the caller composes this only while a SKU is selected.
    FsBottomSheet(open = true, onDismiss = onClose, title = sku.name) {
        // FlowRow moves chips onto further lines when they don't fit, with 4 dp between chips in
        // both directions.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            FsChip(sku.legalClass, FsTone.Neutral, pill = true)
            FsChip(channelLabel(sku.channel), FsTone.Jade, pill = true)
            // The two gold chips appear only when their flag is set, so an SKU with neither shows
            // just the class and channel chips.
            if (sku.rxRequired) FsChip("需处方", FsTone.Gold, pill = true)
            if (sku.controlled) FsChip("受控", FsTone.Gold, pill = true)
        }
        // Blank fields are skipped, so no empty headings appear.
        sku.origin.takeIf { it.isNotBlank() }?.let { HerbDetailField("产地", it) }
        // Unlike its neighbours this field has no blank check, so it is always present.
        HerbDetailField("道地核验", daodiLabel(sku.daodi))
        sku.specification.takeIf { it.isNotBlank() }?.let { HerbDetailField("规格", it) }
        sku.batchStatus.takeIf { it.isNotBlank() }?.let { HerbDetailField("批次报告", it) }
        sku.traceElements.takeIf { it.isNotBlank() }?.let { HerbDetailField("微量元素", it) }
        sku.claimBoundary.takeIf { it.isNotBlank() }?.let { HerbDetailField("宣称边界", it) }
        sku.safety.takeIf { it.isNotBlank() }?.let { HerbDetailField("安全提示", it) }
        FsButtonPrimary(ctaLabel, onCta, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm))
    }
}

/**
 * One titled field: a muted semibold caption above the value, padded from the previous field by
 * the theme's small space.
 */
@Composable
private fun HerbDetailField(title: String, value: String) {
    Column(modifier = Modifier.padding(top = FsTheme.space.sm)) {
        Text(title, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        Text(value, color = FsTheme.colors.ink, style = FsTheme.type.bodySm, modifier = Modifier.padding(top = 2.dp))
    }
}
