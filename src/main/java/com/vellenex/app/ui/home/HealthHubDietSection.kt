/*
 * Renders a home-screen card showing how many diet-domain requirements of the current subject's
 * pathway have available evidence. The subject id and the journey store are collected as Compose
 * state, so the card recomputes whenever either one emits. The pathway comes from the subject's
 * goal, or else its case, and goes to the theory registry. Its requirements are filtered to
 * Domain.D and matched against the subject's evidence by id. Navigation is left to the caller
 * through the route string passed to onNavigate.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.Domain
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.theory.TheoryRegistry

/**
 * 顶层“饮食与自报记录”区块。
 *
 * 统计当前对象所选路径下食域（Domain.D）资料中已建档的条数，并给出“去记录”入口（跳转 app/today）。
 * 路径下没有食域资料时不显示。
 */
@Composable
fun HealthHubDietSection(onNavigate: (String) -> Unit) {
    val currentId by SubjectSession.currentId.collectAsState()
    val store by JourneyStore.state.collectAsState()
    // The first matching goal wins, cases are checked only when no goal matches, and the result
    // can be null.
    val pathwayId = store.goals.find { it.subjectId == currentId }?.pathwayId
        ?: store.cases.find { it.subjectId == currentId }?.pathwayId
    val theory = TheoryRegistry.theoryFor(pathwayId)
    val diet = theory.requirements.filter { it.domain == Domain.D }
    if (diet.isEmpty()) return
    val subjectEvidence = store.evidence.filter { it.subjectId == currentId }
    val available = diet
        .count { req -> subjectEvidence.any { it.id == req.id && it.status == EvidenceStatus.Available } }
    FsSectionCard(title = "饮食与自报记录") {
        Column(Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "食域资料 已建档 $available/${diet.size}",
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                )
                FsChip(text = "去记录 ›", tone = FsTone.Jade, solid = true, onClick = { onNavigate("app/today") })
            }
            Text(
                "饮食靠自报记录，未经专业核实；记录时点与内容供复盘参考，不作诊断依据。",
                modifier = Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
        }
    }
}
