/*
 * Three stateless composable cards for a daily plan screen, each built from FsSectionCard or
 * FsFoundationStatusCard and the shared Fs chips and buttons. The first card counts the required
 * tasks scheduled for today, shows the completed share as a chip and a bar, and marks which
 * WuMethod entries have groups. The second lists followed diseases, choosing chip tone and
 * subtitle by tier. The third places two equal ghost buttons inside the foundation status card.
 * All navigation goes out through caller-supplied callbacks; nothing here holds or changes state.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.TheoryEngine
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard

/** Today tasks summary card. */
@Composable
fun TodayExecutionSection(
    tasks: List<Task>,
    groups: List<Pair<WuMethod, List<Task>>>,
    theorySnapshot: TheoryEngine.TheorySnapshot,
    onOpenTasks: () -> Unit,
) {
    // The date is read once per composition and compared with scheduledDate by plain string
    // equality, so both must use the same text form.
    val today = todayIso()
    // Optional tasks and tasks on other days are dropped here, so they count toward neither the
    // completed number nor the total.
    val todayTasks = tasks.filter { it.scheduledDate == today && it.required }
    val completed = todayTasks.count { it.status == TaskStatus.Done }
    // Only domains with at least one available item count; the caption shows this count over a
    // fixed 4.
    val focusDomains = theorySnapshot.domains.count { it.availableCount > 0 }
    // The chip turns Jade only when there is at least one task and all are done; an empty list
    // shows 0/0 in Gold.
    FsSectionCard(
        title = "今日执行结构",
        trailing = { FsChip("${completed}/${todayTasks.size} 项", if (todayTasks.isNotEmpty() && completed >= todayTasks.size) FsTone.Jade else FsTone.Gold, small = true) }
    ) {
        // Progress bar: track plus filled share of completed required tasks
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(100.dp))
                .background(FsTheme.colors.inkA(0.08f)),
        ) {
            // The filled width is completed divided by total, so 3 of 4 done fills 0.75 of the
            // track; the empty check avoids dividing by zero and leaves the bar unfilled.
            Box(
                modifier = Modifier
                    .fillMaxWidth(if (todayTasks.isEmpty()) 0f else completed.toFloat() / todayTasks.size)
                    .height(6.dp)
                    .clip(RoundedCornerShape(100.dp))
                    .background(FsTheme.colors.brand),
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Every WuMethod gets a chip. It is Jade when any group is keyed by that method, even
            // if the group's task list is empty.
            WuMethod.entries.forEach { method ->
                FsChip(
                    text = method.displayName,
                    tone = if (groups.any { it.first == method }) FsTone.Jade else FsTone.Neutral,
                    small = true,
                )
            }
        }
        Text(
            "四域证据 $focusDomains/4；待补项只标「待补」，不推断正常。",
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
            color = FsTheme.colors.inkA(0.45f),
        )
        // With 5 tasks and 2 done the label reads the remaining-count form with 3. When there are
        // no tasks or all are done, the generic label shows instead. Both open the task list.
        FsButtonPrimary(
            text = if (todayTasks.isNotEmpty() && completed < todayTasks.size) {
                "完成剩余 ${todayTasks.size - completed} 项"
            } else {
                "去今日任务"
            },
            onClick = onOpenTasks,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
fun FocusDiseasesSection(
    focusDiseases: List<TcmDisease>,
    onNavigateModule: (String) -> Unit,
) {
    // With no followed diseases the whole card is skipped rather than shown empty.
    if (focusDiseases.isNotEmpty()) {
        FsSectionCard(
            title = "我的关注病种",
            trailing = {
                FsChip("慢病目录", FsTone.Neutral, onClick = { onNavigateModule("app/conditions") }, small = true)
            },
        ) {
            // Tapping a row navigates to the route built from that disease's id. The padding comes
            // after clickable, so the padded area is also tappable.
            focusDiseases.forEach { disease ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onNavigateModule(R.conditionRoute(disease.id)) }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Tier strings map A to Jade and B to Info; C and any other value fall through
                    // to Gold.
                    FsChip(
                        text = "${disease.tier} 级",
                        tone = when (disease.tier) {
                            "A" -> FsTone.Jade
                            "B" -> FsTone.Info
                            else -> FsTone.Gold
                        },
                        small = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(disease.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                        // Tier C rows swap the summary for a fixed follow-up line. Other tiers
                        // show their summary, cut to two lines with an ellipsis.
                        Text(
                            text = if (disease.tier == "C") {
                                "随访协同 · 以复查节点为主，不展示改善目标"
                            } else {
                                disease.summary
                            },
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            Text(
                "关注不等于确诊；方案按病种层级裁剪，随访协同类只做随访协同。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}

@Composable
fun FoundationStatusSection(
    conditionKey: String?,
    onOpenCoordination: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    FsFoundationStatusCard(
        compact = true,
    ) {
        // Both buttons take weight 1f, so they split the row width equally.
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            FsButtonGhost(
                text = "多病种协调",
                onClick = onOpenCoordination,
                modifier = Modifier.weight(1f),
            )
            // This uses the same literal catalogue route as the chip in the focus-disease card, so
            // the two must change together.
            FsButtonGhost(
                text = "慢病目录",
                onClick = { onNavigateModule("app/conditions") },
                modifier = Modifier.weight(1f),
            )
        }
        Text(
            "2 周基础复盘；达标后再讨论疾病处方加量。基础只决定启动顺序与启动条件。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
