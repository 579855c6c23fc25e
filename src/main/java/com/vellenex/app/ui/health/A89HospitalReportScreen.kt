/*
 * Shows the current subject's hospital reports as read-only cards, with a photo-recognition entry
 * below as a fallback. The subject id comes from a flow in SubjectSession. A LaunchedEffect keyed
 * on that id calls ComplianceApi and writes the outcome into three remembered states: loading,
 * error and reports. The Column picks one view from those states in a fixed order. The
 * self-supplied checklist card and the disclaimer are drawn after that choice in every state.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSkeleton
import com.vellenex.app.data.compliance.ComplianceApi

// ════════════════════════════════════════════════════════════════════════════
// A89 医院报告 — 只读展示报告列表；支持拍照识别检查单作为兜底入口。
// ════════════════════════════════════════════════════════════════════════════

@Composable
fun A89HospitalReportScreen(
    onBack: () -> Unit,
    onRecognize: () -> Unit = {},
) {
    val ctx = LocalContext.current
    val subjectId by SubjectSession.currentId.collectAsState()

    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var reports by remember { mutableStateOf<List<ComplianceApi.HospitalReport>>(emptyList()) }

    // Re-runs whenever subjectId changes, cancelling the previous load. A failure leaves the old
    // reports list in place, but the error branch below hides it.
    LaunchedEffect(subjectId) {
        loading = true
        // The call returns a result object. Success stores the list and clears any earlier error;
        // failure keeps the exception message, or a fixed fallback text when the message is null.
        ComplianceApi.hospitalReports(ctx, subjectId)
            .onSuccess { reports = it; error = null }
            .onFailure { error = it.message ?: "医院报告读取失败" }
        loading = false
    }

    FsScaffold(title = "医院报告") {
        Column(
            modifier = Modifier
                .padding(FsTheme.space.md),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Order matters here. Loading is checked first, so a stale error is not shown during a
            // reload. Error comes before empty, so a failed load is never presented as "no
            // reports".
            if (loading) {
                FsSkeleton()
            } else if (error != null) {
                FsSectionCard(title = "暂时无法读取") {
                    // The `?: ""` is needed because a delegated var cannot be smart-cast to
                    // non-null, even inside the `error != null` branch.
                    Text(text = error ?: "", color = FsTheme.colors.risk, style = FsTheme.type.captionXs)
                }
            } else if (reports.isEmpty()) {
                FsSectionCard(title = "暂无医院报告") {
                    Text(
                        text = "报告来自您已绑定的医院机构。如需查看，请先到「数据来源」完成机构绑定。",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
            } else {
                // One card per report in list order, each followed by a spacer, including the last
                // one.
                reports.forEach { r ->
                    FsSectionCard(title = r.title) {
                        Text(
                            "来源机构：${r.orgId}",
                            color = FsTheme.colors.inkA(0.8f),
                            style = FsTheme.type.captionXs,
                        )
                        // A blank report type shows as "—". The timestamp keeps at most its first
                        // 16 characters with "T" swapped for a space, so "yyyy-MM-ddTHH:mm:ss"
                        // becomes "yyyy-MM-dd HH:mm". Shorter strings are kept whole.
                        Text(
                            "报告类型：${r.reportType.ifBlank { "—" }} · 报告时间：${r.reportedAt.take(16).replace("T", " ")}",
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )
                        Text(
                            "报告医师：${r.physician.ifBlank { "—" }}（只读）",
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                    Spacer(Modifier.height(FsTheme.space.sm))
                }
            }

            // ── 自备报告：拍照识别兜底 ──
            Spacer(Modifier.height(FsTheme.space.md))
            // Drawn outside the state branches, so recognition is reachable while loading, after
            // an error, or with an empty list.
            FsSectionCard(title = "自备检查单") {
                Text(
                    text = "没有医院同步时，可拍照识别检验单；确认后保存为报告类证据，不冒充本院 医院系统 原件。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(8.dp))
                // onRecognize defaults to an empty lambda, so the button does nothing unless the
                // caller passes a handler.
                FsButtonGhost(text = "去识别检查单", onClick = onRecognize)
            }

            Spacer(Modifier.height(FsTheme.space.md))
            Text(
                text = "说明：平台不对医院报告做二次解读结论；如报告与当前症状不一致，请及时联系接诊医师。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
