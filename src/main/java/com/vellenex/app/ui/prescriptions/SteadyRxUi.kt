/*
 * Maps prescription registry values to themed chips and caption text for prescription screens.
 * rxModalityTone supplies the tone that RxModalityChip uses, and RxItemTags puts that chip first
 * in a wrapping row of tag chips. RxItemTags also reuses RxStatusChip for an item's signature
 * status. RxDoseSummary shows the dose and frequency on one line, while RxDoseTable lays out the
 * label-value pairs from dose.rows() as a two-column card. None of the functions hold state, and
 * colors and type styles come from FsTheme.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxDose
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxItem
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxModality
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxSource
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxStatus

/** Chip tone for each modality. */
fun rxModalityTone(m: RxModality): FsTone = when (m) {
    // Different modalities share a tone (Exercise and Acupoint are both Jade), so tone alone does
    // not identify a modality. The when has no else branch, so a new RxModality entry needs a
    // branch here.
    RxModality.Exercise -> FsTone.Jade
    RxModality.Diet -> FsTone.Gold
    RxModality.Mind -> FsTone.Info
    RxModality.Acupoint -> FsTone.Jade
    RxModality.Acupuncture -> FsTone.Gold
    RxModality.Monitoring -> FsTone.Info
    RxModality.Environment -> FsTone.Neutral
    RxModality.Medical -> FsTone.Gold
}

@Composable
fun RxModalityChip(m: RxModality, compact: Boolean = false, colored: Boolean = false) {
    // The chip text is the modality's label, and compact and colored pass straight through to
    // FsChip.
    FsChip(m.label, rxModalityTone(m), compact = compact, colored = colored)
}

@Composable
fun RxStatusChip(status: RxStatus) {
    // Expired and Superseded share one branch and render Neutral like Completed, while Draft,
    // Paused and PendingProfessional all render Gold.
    val tone = when (status) {
        RxStatus.Active -> FsTone.Jade
        RxStatus.PendingProfessional -> FsTone.Gold
        RxStatus.Draft -> FsTone.Gold
        RxStatus.Expired, RxStatus.Superseded -> FsTone.Neutral
        RxStatus.Paused -> FsTone.Gold
        RxStatus.Completed -> FsTone.Neutral
    }
    FsStatusChip(status.label, tone)
}

/**
 * Callers may replace the default label, but the tone stays Gold either way.
 */
@Composable
fun RxReviewChip(label: String = "参考模板 · 须专业审核") {
    FsStatusChip(label, FsTone.Gold)
}

/** Wrap-row of tags: modality · method(primary/supporting) · layer · domains · stage · source · signature status. */
@Composable
fun RxItemTags(item: RxItem, showStage: Boolean = true, showSource: Boolean = true) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)) {
        RxModalityChip(item.modality, compact = true)
        // Supporting methods are shown only when a primary method exists. Items without one get a
        // single Gold medical chip, and their supporting methods are not shown.
        if (item.primaryMethod != null) {
            FsChip("${item.primaryMethod.displayName}主法", FsTone.Jade, compact = true)
            item.supportingMethods.forEach {
                FsChip("${it.displayName}协同", FsTone.Neutral, compact = true)
            }
        } else {
            FsChip("医疗 · 不归五法", FsTone.Gold, compact = true)
        }
        FsChip("${item.layer.displayName}层", FsTone.Neutral, compact = true)
        // distinct() drops repeated domains so each appears once; for example, domains [A, B, A]
        // yield two chips.
        item.domains.distinct().forEach {
            FsChip("${it.displayName}域", FsTone.Info, compact = true)
        }
        if (showStage) FsChip(item.stage.label, FsTone.Neutral, compact = true)
        // ClinicalSigned shows the Gold clinical_signed chip, and every other RxSource value falls
        // to the Jade approved_library chip.
        if (showSource) {
            FsChip(
                if (item.source == RxSource.ClinicalSigned) "clinical_signed" else "approved_library",
                if (item.source == RxSource.ClinicalSigned) FsTone.Gold else FsTone.Jade,
                compact = true,
            )
        }
        // No status chip appears when signatureStatus is null.
        item.signatureStatus?.let { RxStatusChip(it) }
    }
}

@Composable
fun RxDoseSummary(item: RxItem) {
    // The dose summary and frequency are joined with a middle dot on one caption line.
    Text(
        text = "${item.dose.summary()} · ${item.frequency}",
        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        color = FsTheme.colors.inkA(0.65f),
    )
}

/** Vertical table of dose rows. */
@Composable
fun RxDoseTable(dose: RxDose) {
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.cardAlt).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Each pair from rows() becomes one row, in the order rows() returns. An empty list leaves
        // only the padded card background.
        dose.rows().forEach { (k, v) ->
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // The key column is fixed at 80dp so values line up, and the value text takes the
                // remaining width through weight(1f).
                Text(k, modifier = Modifier.width(80.dp),
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                Text(v, modifier = Modifier.weight(1f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                    color = FsTheme.colors.inkA(0.80f))
            }
        }
    }
}
