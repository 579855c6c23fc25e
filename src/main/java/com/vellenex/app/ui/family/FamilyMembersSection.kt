/*
 * Renders the family page's member card in Jetpack Compose, one row per entry in members, in list
 * order. Each row derives its values from the grants map, the journey's active package instances
 * and today's required tasks, plus a SubjectSession profile lookup. Everything else comes in as
 * parameters: the invite state, the current viewed id and the callbacks. Taps are reported through
 * onSwitchRequest as a route string plus the member, and the caller acts on them.
 */
package com.vellenex.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.TaskStatus

/**
 * Uses hue as degrees for Color.hsl, with saturation and lightness fixed, so members differ in
 * color only by hue.
 */
private fun avatarColor(hue: Int): Color =
    Color.hsl(hue.toFloat(), 0.42f, 0.38f)

@Composable
fun Avatar(name: String, hue: Int, size: Dp = 44.dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(avatarColor(hue)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = name.take(1),
            color = FsTheme.colors.onBrandText,
            style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * Holds no state of its own: a tap only calls onToggle, so the knob moves only when the caller
 * passes a new checked value.
 */
@Composable
fun PermSwitch(checked: Boolean, onToggle: () -> Unit, label: String) {
    // Custom sliding-knob switch: 40x24 dp track, 20 dp knob.
    Box(
        modifier = Modifier
            .width(40.dp)
            .height(24.dp)
            .clip(CircleShape)
            .background(if (checked) FsTheme.colors.brand else FsTheme.colors.inkA(0.15f))
            .clickable { onToggle() },
        contentAlignment = Alignment.TopStart,
    ) {
        // The 2 dp padding around the 20 dp knob fills the 24 dp track height (2 + 20 + 2).
        // Alignment moves the knob to the right end when checked and the left end when not.
        Box(
            modifier = Modifier
                .align(if (checked) Alignment.CenterEnd else Alignment.CenterStart)
                .padding(2.dp)
                .size(20.dp)
                .clip(CircleShape)
                .background(FsTheme.colors.card),
        )
    }
}

/**
 * 家庭页 · 家庭成员分区：邀请切换、权限回显、代办进度与切换查看。
 */
@Composable
fun FamilyMembersSection(
    members: List<MemberView>,
    grants: Map<String, Map<String, Boolean>>,
    journey: JourneyState,
    currentId: String,
    inviteOpen: Boolean,
    onToggleInvite: () -> Unit,
    onSwitchRequest: (String, MemberView) -> Unit,
) {
    // The trailing chip only calls onToggleInvite; inviteOpen belongs to the caller, so the chip
    // text changes only after the caller flips it.
    FsSectionCard(
        title = "家庭成员",
        trailing = {
            FsChip(
                if (inviteOpen) "收起邀请" else "邀请家人",
                FsTone.Jade,
                onClick = onToggleInvite,
            )
        },
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            members.forEach { member ->
                // 本人计为全部权限；其他成员按授权数据计数。
                val granted = if (member.isSelf) PERMISSION_DEFS.size
                else PERMISSION_DEFS.count { (grants[member.id]?.get(it.key)) == true }
                // A missing member entry, a missing "health" key or a false value all leave this
                // false for anyone but the self member.
                val healthGranted = member.isSelf || (grants[member.id]?.get("health") == true)
                // Only offer "switch to view" for members that have a health profile.
                val canSwitch = !member.isSelf && healthGranted &&
                    SubjectSession.profileOf(member.id) != null
                // Today's required tasks from this member's active packages.
                val taskGranted = !member.isSelf && healthGranted &&
                    (grants[member.id]?.get("task") == true)
                // Keeps a set of the ids of this member's instances with status "active", so the
                // task filter below can check membership against it.
                val memberInstanceIds = journey.instances
                    .filter { it.subjectId == member.id && it.status == "active" }
                    .map { it.id }
                    .toSet()
                // Keeps only tasks that belong to those instances, are scheduled for todayIso()
                // and are required; tasks from other dates or optional tasks are not counted.
                val memberTasks = journey.tasks.filter {
                    it.packageInstanceId in memberInstanceIds &&
                        it.scheduledDate == todayIso() && it.required
                }
                // Example: three matching tasks with one marked Done give memberTaskDone = 1 and a
                // label of "1/3".
                val memberTaskDone = memberTasks.count { it.status == TaskStatus.Done }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = FsTheme.space.sm),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                ) {
                    Avatar(name = member.name, hue = member.avatarHue)
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = member.name,
                            color = FsTheme.colors.ink,
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        )
                        // FlowRow lets the chips wrap onto a second line when the name column is
                        // narrow.
                        FlowRow(
                            modifier = Modifier.padding(top = 2.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // The first true branch wins, so a self member marked minor still
                            // shows the self chip.
                            when {
                                member.isSelf -> FsStatusChip("本人", FsTone.Jade)
                                member.minor -> FsStatusChip("未成年 · 单独核验", FsTone.Gold)
                                else -> FsStatusChip(member.relationLabel, FsTone.Neutral)
                            }
                            // Only non-self members get a grant count. Example: if PERMISSION_DEFS
                            // has four entries and two are true for this member, the chip reads
                            // 2/4 in Jade; zero grants switch it to Neutral.
                            if (!member.isSelf) {
                                FsStatusChip(
                                    "已授权 $granted/${PERMISSION_DEFS.size}",
                                    if (granted > 0) FsTone.Jade else FsTone.Neutral,
                                )
                            }
                        }
                        // The guardianship note is appended only for minors; other members show
                        // just age and gender.
                        Text(
                            text = "${member.age} 岁 · ${member.gender}" +
                                if (member.minor) " · 监护场景单独核验关系及适用规则，不默认套用成人路径" else "",
                            modifier = Modifier.padding(top = 2.dp),
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )
                        // Task permission granted: one line linking into this member's tasks.
                        if (taskGranted) {
                            Text(
                                text = when {
                                    // With no required tasks today, the line is not clickable and
                                    // is drawn in the faded ink color instead of brand.
                                    memberTasks.isEmpty() -> "已授权代办 · 今日暂无必做任务"
                                    else ->
                                        "已授权代办 · 今日必做 $memberTaskDone/${memberTasks.size} · 去代管"
                                },
                                modifier = Modifier
                                    .padding(top = 4.dp)
                                    .clip(CircleShape)
                                    .clickable(enabled = memberTasks.isNotEmpty()) {
                                        // Passes the tasks route together with the member;
                                        // navigation and the change of subject are left to the
                                        // caller.
                                        onSwitchRequest("app/tasks", member)
                                    }
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                color = if (memberTasks.isEmpty()) FsTheme.colors.inkA(0.45f)
                                else FsTheme.colors.brand,
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            )
                        }
                    }
                    when {
                        // Branch order matters: the member currently viewed shows the viewing
                        // label even when canSwitch is true. The self member can never satisfy
                        // canSwitch, so it shows this label or nothing.
                        member.id == currentId ->
                            Text("查看中", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                        // Reached only for non-self members who have a health grant and a profile
                        // from SubjectSession.profileOf; tapping requests the health route for
                        // that member.
                        canSwitch -> Text(
                            text = "切换查看",
                            modifier = Modifier
                                .clip(CircleShape)
                                .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.3f), CircleShape)
                                .clickable { onSwitchRequest("app/health", member) }
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                            color = FsTheme.colors.brand,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        )
                        // A self member who is not the current subject gets no trailing element.
                        member.isSelf -> Unit
                        else -> Text(
                            "健康未授权",
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                }
            }
            // Only the self member is listed so far.
            if (members.size == 1) {
                // Shown whenever exactly one member is listed, whoever that member is; an empty
                // list shows no hint.
                Text(
                    "尚未添加真实家庭成员。家庭成员须经邀请、接受与系统关系核验后产生，不展示虚构人物。",
                    modifier = Modifier.padding(top = FsTheme.space.xs),
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
    }
}
