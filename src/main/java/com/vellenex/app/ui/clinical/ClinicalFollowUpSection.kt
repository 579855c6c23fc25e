/*
 * Renders two Compose section cards for one clinical subject: a follow-up task list whose rows
 * toggle completion through ClinicalSync, and a collapsible exam panel showing four-examination
 * findings and HDEB items grouped by domain. The task list keeps no local copy of task state, so
 * each row reads fu.done from the list passed in, and a toggle shows only once the caller supplies
 * an updated list. Sync failures reach the user only through the toast callback. The exam panel
 * holds a single local expanded flag.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.medical.ClinicalFollowUp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 随访任务 + 四诊/HDEB 明细。
 */

@Composable
fun ClinicalFollowUpSection(
    followUps: List<ClinicalFollowUp>,
    scope: CoroutineScope,
    context: Context,
    subjectId: String,
    toast: (String) -> Unit,
) {
    FsSectionCard(
        eyebrow = "随访任务",
        action = {
            // 统计尚未完成的任务数
            val done = followUps.count { !it.done }
            FsChip("$done/${followUps.size} 待完成", tone = FsTone.Gold, strong = true)
        },
    ) {
        // Rows appear in the order of the given list, and each one is tappable as a whole.
        followUps.forEach { fu ->
            Row(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable {
                        // The work runs on the caller's scope, so that scope's lifetime decides
                        // whether a pending sync is cancelled. The call sends the inverse of the
                        // current state, so a task with done=false is sent as true.
                        scope.launch {
                            val r = ClinicalSync.setFollowUpDone(context, subjectId, fu.id, !fu.done)
                            // Only failures are reported. If the exception has no message, a fixed
                            // network-error text is shown instead. Success produces no toast.
                            r.exceptionOrNull()?.let { toast("随访任务未同步：${it.message ?: "网络异常"}") }
                        }
                    }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the text column the remaining width, which keeps the status
                // chip at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        fu.title,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = if (fu.done) FsTheme.colors.inkA(0.45f) else FsTheme.colors.inkA(0.80f),
                    )
                    Text(
                        "${fu.method} · 截止 ${fu.dueDate}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                }
                // The label and tone both follow fu.done: done gives Jade, pending gives Gold.
                FsStatusChip(
                    if (fu.done) "已完成" else "待完成",
                    if (fu.done) FsTone.Jade else FsTone.Gold,
                )
            }
        }
        Text(
            "随访任务由医师签署时生成；勾选只记录执行状态，不改写医案与处方。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/**
 * Maps the single-letter HDEB domain codes to display labels. Any other code is returned
 * unchanged, so unknown domains still render under their raw code.
 */
private fun hdebDomainLabel(d: String): String = when (d) {
    "H" -> "H 健康证据"
    "D" -> "D 缺失的数据"
    "E" -> "E 真实需求"
    "B" -> "B 行为执行"
    else -> d
}

@Composable
fun ClinicalExamSection(exam: ClinicalApi.RemoteExam) {
    // The panel starts collapsed. The flag survives recomposition only while this composable stays
    // in the composition.
    var expanded by remember { mutableStateOf(false) }
    FsSectionCard(eyebrow = "四诊与 HDEB", action = {}) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("最近一次就诊的四诊与 HDEB 明细",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.80f))
                // For an ISO-style local date-time, the first 16 characters end at the minutes,
                // and replacing "T" gives a "date hour:minute" form. A null savedAt shows a dash.
                Text("记录于 ${exam.savedAt?.take(16)?.replace("T", " ") ?: "—"} · 与医生端同源",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f))
            }
            Text(if (expanded) "收起" else "展开", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
        }
        if (expanded) {
            // Each examination kind sits in a fixed 28dp column so that the findings line up
            // across rows.
            exam.fourExam.forEach { k ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                    Text(k.kind, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.inkA(0.80f), modifier = Modifier.width(28.dp))
                    // Empty findings get an explicit placeholder rather than a blank cell.
                    Text(if (k.findings.isEmpty()) "暂无数据，不推断为正常" else k.findings.joinToString("、"),
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
                    // Only "ok" and "warn" are recognised. Any other qualityTone, including
                    // unexpected strings, falls through to the missing label with the Risk tone.
                    FsStatusChip(
                        when (k.qualityTone) { "ok" -> "合格"; "warn" -> "需复核"; else -> "缺失" },
                        tone = when (k.qualityTone) { "ok" -> FsTone.Jade; "warn" -> FsTone.Gold; else -> FsTone.Risk },
                    )
                }
            }
            // groupBy keeps each domain's items in their original order.
            val grouped = exam.hdeb.groupBy { it.domain }
            // toSortedMap orders domains by string comparison, so the sections come out as B, D,
            // E, H rather than in H-D-E-B order.
            grouped.toSortedMap().forEach { (domain, items) ->
                Text(hdebDomainLabel(domain),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.inkA(0.80f),
                    modifier = Modifier.padding(top = 4.dp))
                items.forEach { it2 ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp), verticalAlignment = Alignment.Top) {
                        Text(it2.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
                        // A non-blank value always wins. Otherwise an available item shows a dash
                        // and an unavailable one shows the not-provided text. The colour dims
                        // whenever available is false, even if a value is present.
                        val v = if (it2.value.isNotBlank()) it2.value else if (it2.available) "—" else "未提供"
                        Text(v,
                            style = FsTheme.type.captionXs,
                            color = if (it2.available) FsTheme.colors.inkA(0.65f) else FsTheme.colors.inkA(0.45f))
                    }
                }
            }
            // This disclaimer is shown only while the panel is expanded.
            Text("四诊与 HDEB 由医师采集后保存；缺失项不推断为正常，也不构成诊断。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f))
        }
    }
}
