/*
 * Renders the clinical screen's assessment card and its past-record list from caller-held data.
 * ClinicalAssessmentSection stacks three AssessmentRow blocks for goal, self-reported history and
 * device observation. It then shows either the signed diagnosis block or a placeholder line, and
 * closes with a notice bar. The caller supplies a BringIntoViewRequester so it can scroll the
 * signed block into view. ClinicalHistorySection treats the first list entry as the current
 * record, lists the rest, and keeps no state of its own: which entry is open comes in as
 * expandedHistoryId and changes only through onToggleExpanded.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.GoalSelection
import com.vellenex.app.data.mock.ClinicalEncounter

/**
 * 区块 — 评估与诊断记录：分开呈现三层
 * ① 目标：用户自选、用户确认
 * ② 自报既往诊断
 * ③ 筛查观察（若有）：明确标「非确诊」
 * 医师签署后才展示确认诊断，并在前台展示机构+医师+签署时间。
 */
@Composable
fun ClinicalAssessmentSection(
    selection: GoalSelection?,
    observationHrvCount: Int,
    observationSleepCount: Int,
    signedEncounter: ClinicalEncounter?,
    signedRequester: BringIntoViewRequester,
    signedDoctorLabel: String
) {
    // Each branch below emits exactly one block per layer, so the card has the same shape whether
    // or not data exists; only the tone, badge and text change.
    FsSectionCard(
        title = "评估与诊断记录",
        trailing = {
            FsChip(text = "分层呈现", tone = FsTone.Neutral)
        }
    ) {
        // ① 目标（用户自选、用户确认——绝不由系统替用户选）
        if (selection != null) {
            // The title comes from the caller's GoalSelection; a null selection falls to the
            // neutral row rather than substituting any default goal.
            AssessmentRow(
                label = "关注目标",
                tone = FsTone.Jade,
                badge = "用户自选",
                body = "${selection.title}（目标选择时由用户本人确认，可随时调整）。"
            )
        } else {
            AssessmentRow(
                label = "关注目标",
                tone = FsTone.Neutral,
                badge = "未建立",
                body = "尚未选择关注目标；请在目标页选择后回到这里，系统不代为假定目标。"
            )
        }
        // ② 自报既往诊断
        AssessmentRow(
            label = "自报既往诊断",
            tone = FsTone.Neutral,
            badge = "未建立",
            body = "尚无自报既往诊断记录；如在外院就诊，可上传病历影印件，核验前不构成诊断记录。"
        )
        // ③ 筛查观察（非确诊）
        val observationTotal = observationHrvCount + observationSleepCount
        // The counts are summed only to choose the branch. For example, 3 HRV and 0 sleep gives 3,
        // so the gold non-confirmed row shows both numbers, including the 0. The neutral no-data
        // row appears only when the total is 0.
        if (observationTotal > 0) {
            AssessmentRow(
                label = "筛查 · 观察提示",
                tone = FsTone.Gold,
                badge = "非确诊",
                body = "已采集夜间 HRV ${observationHrvCount} 条、睡眠 ${observationSleepCount} 条（设备观察，按设备推算，仅供趋势参考）——仅为观察提示，非确诊。"
            )
        } else {
            AssessmentRow(
                label = "筛查 · 观察提示",
                tone = FsTone.Neutral,
                badge = "暂无数据",
                body = "暂无连续设备记录，不做观察提示；缺失不补 0，也不输出推断结论。"
            )
        }
        // 医师已签署确认诊断（仅签署后前台展示）
        if (signedEncounter != null) {
            // Attaching signedRequester here makes the caller's bring-into-view requests target
            // this box, which is composed only while signedEncounter is non-null. Modifier order
            // matters: clip precedes background so the fill is rounded, the border reuses the same
            // shape, and padding comes last so it insets the content rather than the border.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .bringIntoViewRequester(signedRequester)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.brandSoft)
                    .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
                contentAlignment = Alignment.TopStart
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = "专业确认诊断",
                            color = FsTheme.colors.brand,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold)
                        )
                        // The weighted spacer takes the leftover row width and pushes the signed
                        // chip to the right edge; AssessmentRow's header uses the same pattern.
                        Spacer(modifier = Modifier.weight(1f))
                        FsChip(text = "医师已签署", tone = FsTone.Jade)
                    }
                    // 诊断条目
                    signedEncounter.diagnosisRefs.forEach { codeText ->
                        Row(
                            modifier = Modifier.padding(top = 4.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each diagnosis reference gets its own row. The fixed 8.dp bullet
                            // column plus the weighted text keeps wrapped lines aligned past the
                            // bullet, and an empty diagnosisRefs list shows no rows at all.
                            Text("·", color = FsTheme.colors.brand, modifier = Modifier.width(8.dp))
                            Text(
                                text = codeText,
                                color = FsTheme.colors.inkA(0.65f),
                                style = FsTheme.type.captionXs,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                    // The consultation record follows the diagnosis list. After it comes a footer
                    // with org, the caller-supplied doctor label and signedAt, where a null
                    // signedAt prints a dash instead of dropping the field.
                    Text(
                        text = signedEncounter.consultationRecord,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                        modifier = Modifier.padding(top = 4.dp)
                    )
                    // 机构 + 医师 + 签署时间
                    Text(
                        text = "机构：${signedEncounter.org} ・ 医师：" +
                            "$signedDoctorLabel ・ 签署时间：${signedEncounter.signedAt ?: "—"}",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
            // Matches the gap that AssessmentRow leaves after each row; the unsigned placeholder
            // text below gets no such gap before the notice bar.
            Spacer(modifier = Modifier.height(FsTheme.space.sm))
        } else {
            // 无签署即无诊断
            Text(
                text = "专业确认诊断：暂无——仅在接诊医师签署后显示，未签署时本行不展示任何诊断结论。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }
        // The notice bar closes the card in both the signed and unsigned branches.
        FsNoticeBar(
            text = "理论对应仅为解释，不自动确认或排除疾病记录；评估与诊断分开呈现，以医生签署为准。",
            tone = FsTone.Gold
        )
    }
}

/** 评估行：标题、状态徽章与说明 */
@Composable
private fun AssessmentRow(
    label: String,
    tone: FsTone,
    badge: String,
    body: String
) {
    // Rows use the plain card colour and hairline border, unlike the brand-tinted signed block, so
    // self-stated and screening rows look distinct from a signed diagnosis. The tone argument
    // affects only the badge chip.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = label,
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold)
                )
                Spacer(modifier = Modifier.weight(1f))
                FsChip(text = badge, tone = tone)
            }
            Text(
                text = body,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
    // The trailing spacer belongs to the row itself, so callers can stack rows without adding
    // their own gaps.
    Spacer(modifier = Modifier.height(FsTheme.space.sm))
}

/**
 * Lists every encounter after the first in signedHistory, since the first is skipped as the
 * current record. The chip count is size minus one, floored at 0: 3 records show 2, and an empty
 * list shows 0 rather than -1. Clicking a row sends its id, or null if it is already open, through
 * onToggleExpanded. Because a single expandedHistoryId is compared, opening one row closes any
 * other once the caller stores the value; two records sharing an id would open together.
 */
@Composable
fun ClinicalHistorySection(
    signedHistory: List<ClinicalEncounter>,
    expandedHistoryId: String?,
    onToggleExpanded: (String?) -> Unit
) {
    FsSectionCard(
        title = "历史医案",
        trailing = {
            FsChip(text = "${(signedHistory.size - 1).coerceAtLeast(0)} 份", tone = FsTone.Neutral)
        }
    ) {
        // 首条为当前记录，其余为历史
        val past = signedHistory.drop(1)
        // forEachIndexed supplies the index that the divider check at the end of each entry needs.
        past.forEachIndexed { index, rec ->
            val open = expandedHistoryId == rec.id
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onToggleExpanded(if (open) null else rec.id) }
                    .padding(vertical = 8.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "签署 ${rec.signedAt ?: "—"}",
                            color = FsTheme.colors.inkA(0.8f),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold)
                        )
                        Text(
                            text = "${doctorLabelOf(rec)} · ${rec.org}",
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                            maxLines = 1
                        )
                    }
                    Text(
                        text = if (open) "收起" else "展开",
                        color = FsTheme.colors.brand,
                        style = FsTheme.type.captionXs
                    )
                }
                // The record body is composed only for the open entry; collapsed entries show just
                // the signing time, doctor label and org, with the org line limited to one line.
                if (open) {
                    Text(
                        text = rec.consultationRecord,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
            // Dividers go only between entries, never after the last. With one or zero records,
            // past is empty and the card body stays blank.
            if (index != past.lastIndex) {
                HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.divider)
            }
        }
    }
}
