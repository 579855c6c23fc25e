/*
 * Displays an imported exam conclusion bundle, previews what applying it would do, and lets the
 * user apply it to the current subject. Input comes from ExamConclusionStore.bundle,
 * SubjectSession.currentId, and the locator's live metrics and device list. The plan, constitution
 * preference and anchor rows are recomputed through remember, keyed on those inputs. The store is
 * attached once on entry, and applying passes the subject id and bound status back to the store.
 */
package com.vellenex.app.ui.exam

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.exam.ExamConclusionStore
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.exam.AnnualAnchorCompare
import com.vellenex.app.domain.exam.ConstitutionConsume
import com.vellenex.app.domain.exam.ExamConclusionIntake

/** Exam conclusion intake surface: shows the imported bundle and applies it to the self-management loop. */
@Composable
fun ExamConclusionScreen(onNavigate: (String) -> Unit) {
    val ctx = LocalContext.current
    val toast = LocalFsToast.current
    // The State object is kept alongside the delegated value so loadDemo can read the id at click
    // time rather than at composition.
    val currentIdState = SubjectSession.currentId.collectAsState()
    val currentId by currentIdState
    // Keyed on Unit, so the attach runs once per entry into composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { ExamConclusionStore.attach(ctx) }
    val bundle by ExamConclusionStore.bundle.collectAsState()
    val loc = LocalLocator.current
    val liveBy by loc.liveMetrics.byMetric.collectAsState()
    val devices by loc.domain.devices.collectAsState()
    // True when at least one device is BOUND; an empty device list gives false.
    val sessionBound = devices.any { it.state == BindState.BOUND }

    // Null when no bundle is loaded, which hides the planned-actions card below.
    val plan = remember(bundle) {
        bundle?.let { ExamConclusionIntake.plan(it) }
    }
    val constitutionPref = remember(bundle) {
        ConstitutionConsume.prefer(bundle?.constitutionTypes ?: emptyList())
    }
    // For each metric, keeps the value of the reading with the largest observedAtMillis as a
    // string. Metrics with no readings or a null value become "" and are dropped by filterValues.
    // For example, with readings at 100 and 200 ms, the value of the one at 200 is kept.
    val metricValues = remember(liveBy) {
        liveBy.mapValues { (_, readings) ->
            readings.maxByOrNull { it.observedAtMillis }?.value?.toString().orEmpty()
        }.filterValues { it.isNotBlank() }
    }
    val anchorRows = remember(bundle, metricValues) {
        AnnualAnchorCompare.build(bundle?.indicators ?: emptyList(), metricValues)
    }

    FsScaffold("体检结论接入") {
        Text("公卫/年检负责发现；本页把结论接到慢病逆转自管。不替代登记工作站、仪器直连或晶奇对接。",
            color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.caption)
        Spacer(Modifier.height(FsTheme.space.sm))

        FsSectionCard("结论包") {
            if (bundle == null) {
                Text("尚未导入体检结论。可先载入示例包验证「异常 → 自管」主链。", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
                FsButtonGhost("载入示例包", { loadDemo(currentIdState, toast) }, Modifier.fillMaxWidth())
            } else {
                // bundle is a delegated property, so the null check above does not smart-cast it;
                // the else branch is what the !! relies on.
                val b = bundle!!
                Text("${b.source} · ${b.examDate}", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                Text(b.summary, color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.captionXs)
                Spacer(Modifier.height(6.dp))
                // An empty tag list joins to a blank string, which ifBlank replaces with a dash.
                Text("人群：${b.populationTags.joinToString("、").ifBlank { "—" }}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
            Spacer(Modifier.height(FsTheme.space.sm))
            FsButtonPrimary(
                "应用：关注并启动自管",
                {
                    val result = ExamConclusionStore.applyToSelfLoop(currentId, sessionBound)
                    toast(result.message)
                    // Navigates home only when the result lists at least one started self plan;
                    // otherwise the user stays here and only sees the toast.
                    if (result.selfPlansStarted.isNotEmpty()) onNavigate("app/home")
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        if (plan != null) {
            FsSectionCard("拟执行动作") {
                // An action equal to "start_self_plan" gets the Jade tone and the self-management
                // label; any other action value gets Gold and the follow-up label.
                plan.actions.forEach { a ->
                    FsChip(
                        "${a.diseaseName} · ${a.tier} · ${if (a.action == "start_self_plan") "启动自管" else "仅随访"}",
                        if (a.action == "start_self_plan") FsTone.Jade else FsTone.Gold,
                        null,
                        true,
                    )
                    Text(a.reason, color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
                    Spacer(Modifier.height(6.dp))
                }
                plan.notes.forEach { n ->
                    Text(n, color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs)
                }
            }
        }

        if (constitutionPref.types.isNotEmpty()) {
            FsSectionCard("体质结论（只消费）") {
                Text(constitutionPref.hint, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                Text("五法偏好：${constitutionPref.preferredMethods.joinToString("、") { it.displayName }}",
                    color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.captionXs)
            }
        }

        if (anchorRows.isNotEmpty()) {
            FsSectionCard("年检锚点（金标准）") {
                // At most four rows are shown; take(4) returns fewer when fewer exist.
                anchorRows.take(4).forEach { row ->
                    Text("${row.label}：年检 ${row.annualValue} · 日常 ${row.dailyValue}",
                        color = FsTheme.colors.inkA(0.75f), style = FsTheme.type.captionXs)
                    Text(row.note, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    Spacer(Modifier.height(4.dp))
                }
            }
        }

        FsButtonGhost("去慢病查看 ›", { onNavigate("app/chronic") }, Modifier.fillMaxWidth())
        FsButtonGhost("去复盘导出管理汇总 ›", { onNavigate("app/review") }, Modifier.fillMaxWidth())
    }
}

/** Loads the demo conclusion bundle for the current subject and reports it via the toast. */
private fun loadDemo(currentId: State<String>, onToast: (String) -> Unit) {
    // Reads the id through the State at call time, so the demo loads for the subject current when
    // the button is pressed. The toast follows unconditionally.
    ExamConclusionStore.loadDemo(currentId.value)
    onToast("已载入演示体检结论")
}
