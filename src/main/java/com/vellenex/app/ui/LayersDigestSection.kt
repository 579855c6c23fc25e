/*
 * Two small home-screen blocks. IntelDigestSection collects the current subject id, journey state
 * and live metrics as Compose state. It builds a theory snapshot from them and prints the pathway,
 * the steady state, the domains still missing and the first red flag. FrameworkShowcase prints a
 * title and plain-language line for each SteadyFrame entry.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.domain.theory.TheorySnapshotFactory
import com.vellenex.app.ui.steady.SteadyFrame

/** 本期情报摘要：当前对象的路径与状态、待补四域与就医提醒（完整内容见 app/intel）。 */
@Composable
fun IntelDigestSection() {
    // Collecting all three flows makes the digest recompose when the subject, the journey or any
    // live metric changes.
    val sid by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val metrics by LocalLocator.current.liveMetrics.byMetric.collectAsState()
    // The snapshot is rebuilt on every recomposition. Evidence is filtered to the current subject
    // so another subject's records never feed this summary.
    val snapshot = TheorySnapshotFactory.build(sid, journey, metrics, journey.evidence.filter { it.subjectId == sid })
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A null steady result shows the pending-evidence label instead of a state.
        Text(
            "${snapshot.pathwayName} · ${snapshot.steady?.state?.label ?: "待补证"}",
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.85f),
        )
        // Missing domains are joined with the Chinese enumeration comma, with a reminder that
        // missing data does not mean normal.
        Text(
            if (snapshot.missingDomains.isEmpty()) "四域资料均有记录"
            else "待补：${snapshot.missingDomains.joinToString("、") { it.displayName }}（缺失不等于正常）",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.6f),
        )
        // Only the first red flag is shown, and nothing is shown when there are none.
        snapshot.redFlags.firstOrNull()?.let {
            Text("就医提醒：$it", style = FsTheme.type.captionXs, color = FsTheme.colors.risk)
        }
        // This link text has no click handler of its own.
        Text("查看完整简报 ›", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
    }
}

/** 四框架速览：三层 / 四位 / 五法 / 通道 / 重建各一句。 */
@Composable
fun FrameworkShowcase() {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Iterates every SteadyFrame entry in declaration order, title then plain line.
        SteadyFrame.entries.forEach { frame ->
            Text(frame.title, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.85f))
            Text(frame.plain, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.6f))
        }
    }
}
