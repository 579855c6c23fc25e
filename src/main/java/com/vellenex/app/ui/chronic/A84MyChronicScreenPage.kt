/*
 * Renders the chronic-condition screen from two observed flows, the current subject id and the
 * journey state, so any change to either recomposes the page and recomputes the stage. It stacks
 * five sections in a fixed order and hands navigation up as route strings through onNavigate.
 */
package com.vellenex.app.ui.chronic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.journey.JourneyStore

/**
 * A84 我的慢病（app/chronic）：理论基础状态、当前阶段、稳态方案，以及改善组合与慢病指南入口。
 * 阶段取当前主体的第一个案例；没有案例时由 A84SixStageSection 落到第一阶段。
 */
@Composable
fun A84MyChronicScreen(onNavigate: (String) -> Unit) {
    val currentId by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    // The first case whose subjectId equals the current id wins, so later cases for the same
    // subject are ignored. With no match, or a null stage, this yields an empty string.
    val stage = journey.cases.firstOrNull { it.subjectId == currentId }?.stage.orEmpty()
    FsScaffold(title = "我的慢病") {
        A84FoundationGateSection(onOpenReview = { onNavigate("app/review") })
        A84SixStageSection(stage = stage)
        A84SteadyPlanSection(currentId = currentId, onNavigate = onNavigate)
        // The buy action takes its route from R.packagesRoute(), while the other routes here are
        // literal strings.
        FsSectionCard(title = "改善组合", action = buyLabel, onAction = { onNavigate(R.packagesRoute()) }, content = matchNote)
        FsSectionCard(title = "慢病指南", action = viewLabel, onAction = { onNavigate("app/chronic/guide") }, content = chronicTagline)
    }
}
