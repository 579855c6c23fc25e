/*
 * Renders the progress card for one clinical encounter. It shows a doctor line, the organization
 * and submission time, a link into the consult screen, a step timeline and a next-step hint.
 * doctorLabelOf merges the encounter's own doctor fields with the MockMedical record. The timeline
 * compares each step index with currentIndex to pick dot fill, dot size, border, connector colours
 * and label weight. Tapping the link calls ClinicalFocus.offerConsult with the encounter id before
 * onNavigate runs.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.ClinicalEncounter
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.mock.MockMedical

/**
 * Each field prefers a non-blank value on the encounter and otherwise falls back to the record
 * from MockMedical.doctorOf, which may be null. For example, name "A", blank dept and title "B"
 * take dept from the record; if no record exists, dept is null and only "A" is returned.
 */
internal fun doctorLabelOf(ec: ClinicalEncounter): String {
    val doctor = MockMedical.doctorOf(ec.doctorId)
    val name = ec.doctorName?.takeIf { it.isNotBlank() } ?: doctor?.name
    val dept = ec.doctorDept?.takeIf { it.isNotBlank() } ?: doctor?.dept
    val title = ec.doctorTitle?.takeIf { it.isNotBlank() } ?: doctor?.title
    // Without a name the fixed fallback text is returned, even when dept and title are known.
    if (name == null) return "以医案记录为准"
    // The bracketed form needs both dept and title; if either is missing, only the name is shown.
    if (dept != null && title != null) return "${name}（$dept · $title）"
    return name
}

/** 本次就诊进度：接诊医生、步骤时间线与下一步提示。 */
@Composable
internal fun ClinicalVisitTimelineSection(
    encounter: ClinicalEncounter,
    statusLabel: String,
    tone: FsTone,
    steps: List<String>,
    currentIndex: Int,
    next: String,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(title = "本次就诊进度", trailing = { FsStatusChip(statusLabel, tone = tone) }) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    doctorLabelOf(encounter),
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                // Blank org and null submittedAt are dropped, so the line can be empty. take(16)
                // keeps an ISO-style date-time up to the minutes, and the "T" becomes a space.
                Text(
                    listOfNotNull(
                        encounter.org.takeIf { it.isNotBlank() },
                        encounter.submittedAt?.take(16)?.replace("T", " "),
                    ).joinToString(" · "),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            // Only Submitted encounters get an active, brand-coloured link; every other status
            // shows grey text with clicks disabled.
            val viewable = encounter.status == ConsultStatus.Submitted
            Text(
                text = if (viewable) "查看进度" else "详情见下方",
                modifier = Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .clickable(enabled = viewable) {
                        // The encounter id is handed to ClinicalFocus first, so the consult route
                        // can pick it up after navigation.
                        ClinicalFocus.offerConsult(encounter.id)
                        onNavigate("app/clinical/consult")
                    }
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = if (viewable) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
            )
        }
        // 时间线：每步一个圆点，左右连线表示是否已推进到该步。
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // reached includes the current step. A currentIndex of -1 leaves every step unreached,
            // and one past lastIndex marks every step completed.
            steps.forEachIndexed { i, s ->
                val reached = i <= currentIndex
                val current = i == currentIndex
                Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(modifier = Modifier.fillMaxWidth().height(12.dp), contentAlignment = Alignment.Center) {
                        // The left half-connector lights when this step is reached, but the right
                        // half lights only when i < currentIndex. With three steps and
                        // currentIndex 1, the link from step 1 to step 2 therefore stays grey on
                        // both sides.
                        if (i > 0) Box(
                            modifier = Modifier.align(Alignment.CenterStart).fillMaxWidth(0.5f).height(2.dp)
                        .background(if (reached) FsTheme.colors.brand.copy(alpha = 0.45f) else FsTheme.colors.inkA(0.12f)),
                        )
                        if (i < steps.lastIndex) Box(
                            modifier = Modifier.align(Alignment.CenterEnd).fillMaxWidth(0.5f).height(2.dp)
                        .background(if (i < currentIndex) FsTheme.colors.brand.copy(alpha = 0.45f) else FsTheme.colors.inkA(0.12f)),
                        )
                        // Only completed steps are filled. The current step is a larger hollow dot
                        // with a 2dp brand border, and unreached steps are small with a faint
                        // border.
                        Box(modifier = Modifier.size(if (current) 12.dp else 8.dp).clip(CircleShape)
                        .background(if (i < currentIndex) FsTheme.colors.brand else FsTheme.colors.card)
                        .border(if (current) 2.dp else 1.dp, if (reached) FsTheme.colors.brand else FsTheme.colors.inkA(0.22f), CircleShape))
                    }
                    // Reached labels are darker, and the current one is also semibold.
                    Text(
                        text = s,
                        modifier = Modifier.padding(top = 4.dp),
                        style = FsTheme.type.captionXs.copy(fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal),
                        color = if (reached) FsTheme.colors.inkA(0.8f) else FsTheme.colors.inkA(0.45f),
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        // next is shown as given, with no check against steps or currentIndex.
        Text(
            text = "下一步：$next",
            modifier = Modifier.padding(top = 8.dp),
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.brand,
        )
        Text(
            "时间线只按真实状态与已产生对象推进；未发生的步骤不提前点亮，取消/转诊会在此保留记录。",
            modifier = Modifier.padding(top = 4.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
