/*
 * Builds the Me page's family area from journey state and per-member grant maps. For each family
 * member it collects that member's active package instances, keeps today's required tasks from
 * them and counts how many are done. It shows that count beside the number of categories granted.
 * The summary card appears only when there is at least one member, and every row and the
 * management entry call the same onOpenFamily callback.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.TaskStatus

/**
 * Family board on the Me page showing, per member, the granted categories and
 * today's required-task completion, plus an entry into family management.
 */
@Composable
fun MeFamilySection(
    subjectId: String,
    journey: JourneyState,
    familyMembers: List<SubjectProfile>,
    familyGrants: Map<String, Map<String, Boolean>>,
    onOpenFamily: () -> Unit
) {
    // The count adds one for the current user, so two family members read as "共 3 位成员".
    FsGroupLabel("家庭与授权", if (familyMembers.isEmpty()) "当前仅本人" else "共 ${familyMembers.size + 1} 位成员")
    if (familyMembers.isNotEmpty()) {
        FsSectionCard(title = "家庭健康概览") {
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                familyMembers.forEach { member ->
                    val grants = familyGrants[member.id] ?: emptyMap()
                    val grantCount = grants.count { it.value }
                    // Only instances whose status string is exactly "active" count. The ids go
                    // into a set for the task filter below.
                    val memberInstanceIds = journey.instances
                        .filter { it.subjectId == member.id && it.status == "active" }
                        .map { it.id }.toSet()
                    // A task qualifies only when it belongs to one of those active instances, its
                    // scheduledDate equals todayIso() and it is marked required.
                    val required = journey.tasks.filter {
                        it.packageInstanceId in memberInstanceIds &&
                            (it.scheduledDate == todayIso()) && it.required
                    }
                    // For example, three qualifying tasks with two in TaskStatus.Done give the
                    // label "今日必做 2/3".
                    val requiredDone = required.count { it.status == TaskStatus.Done }
                    // Comparing with true makes a missing key and an explicit false mean the same
                    // thing.
                    val canViewHealth = grants["health"] == true
                    val healthLabel = if (canViewHealth) "健康数据已授权" else "健康数据未授权"
                    // Branch order matters: a member with no active instance gets "尚未建立方案" even
                    // though their required list is also empty.
                    val completionLabel = when {
                        memberInstanceIds.isEmpty() -> "尚未建立方案"
                        required.isEmpty() -> "今日无必做任务"
                        else -> "今日必做 $requiredDone/${required.size}"
                    }
                    // The whole row is clickable but calls the shared callback without the member,
                    // so it opens the general family screen.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.card))
                            .clickable { onOpenFamily() }
                            .padding(vertical = FsTheme.space.xs),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Avatar circle with the member's initial
                        Box(
                            modifier = Modifier
                                .size(30.dp)
                                .clip(CircleShape)
                                .background(avatarColor(member.avatarHue).copy(alpha = 0.16f)),
                            contentAlignment = Alignment.Center
                        ) {
                            // take(1) yields an empty string for an empty name rather than
                            // throwing.
                            Text(
                                member.name.take(1),
                                color = avatarColor(member.avatarHue),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold)
                            )
                        }
                        // weight(1f) gives the text column the leftover width, which keeps the
                        // chip pinned to the end of the row.
                        Column(modifier = Modifier.weight(1f).padding(start = FsTheme.space.sm)) {
                            Text(
                                "${member.name} · ${member.relationLabel}",
                                color = FsTheme.colors.ink,
                                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium)
                            )
                            Text(
                                "$healthLabel · $completionLabel",
                                color = FsTheme.colors.inkA(0.65f),
                                style = FsTheme.type.captionXs
                            )
                        }
                        // The label counts every true grant, but the tone depends only on the
                        // health grant. Two grants without health show a neutral "2 项授权".
                        FsChip(
                            if (grantCount == 0) "未授权" else "$grantCount 项授权",
                            tone = if (canViewHealth) FsTone.Jade else FsTone.Neutral,
                            compact = true
                        )
                    }
                }
                Text(
                    "授权按类目逐项开放：交易进度、健康数据、任务协同、收货地址互不影响；点成员进入逐项管理。设备管理在「数据 › 设备」。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f)
                )
            }
        }
    }
    // This card renders even when there are no members, so family management can always be
    // reached.
    FsSectionCard {
        Column {
            // An empty trailing lambda is passed explicitly instead of relying on the row's
            // default.
            FsListRow(
                title = "家庭成员与授权",
                subtitle = "成员管理 · 逐项授权 · 代理边界",
                onClick = onOpenFamily,
                trailing = {}
            )
        }
    }
}
