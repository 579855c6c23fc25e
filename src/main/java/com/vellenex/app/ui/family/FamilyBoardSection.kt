package com.vellenex.app.ui.family

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.family.FamilyAutonomy
import com.vellenex.app.domain.family.FamilyBoard

/**
 * [FamilyBoardSection]：家庭作战板 —— 摘要行 + 每成员进度与下一项。
 *
 * 摘要行由 [com.vellenex.app.domain.family.FamilyBoard] 给出，本段只负责画；
 * 只列出有任务的成员（total > 0）。
 */
@Composable
fun FamilyBoardSection(
    members: List<FamilyBoard.Member>,
    summary: FamilyBoard.Summary,
) {
    // The empty trailing lambda leaves the card header with no right-hand content.
    FsSectionCard(title = "家庭作战板", trailing = {}) {
        Column {
            // The summary line is drawn before and independently of the member rows, so it still
            // appears when every member is filtered out.
            Text(
                text = FamilyBoard.line(summary),
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            )
            // If no member has tasks, the card holds only the summary line and the footer note.
            // For a member with done = 2 and total = 5, the second text reads "2/5 项".
            members.filter { it.total > 0 }.forEach { m ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(m.name, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    Text(
                        "${m.done}/${m.total} 项",
                        modifier = Modifier.padding(start = 8.dp),
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                    // The weighted spacer takes the leftover width of the full-width row, which
                    // pushes the next-item text to the right edge while the name and count stay on
                    // the left.
                    Spacer(Modifier.weight(1f))
                    // A null nextTitle means nothing is left, so the row shows "已完成" instead. A
                    // long title is cut to one line with an ellipsis so it cannot wrap the row.
                    Text(
                        text = m.nextTitle?.let { "下一件：$it" } ?: "已完成",
                        color = FsTheme.colors.inkA(0.45f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            // The footer note is fixed text and is shown on every render, whatever the member list
            // holds.
            Text(
                text = "未授权健康共享的成员不会出现在这里；授权撤回后即时移除。",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * [FamilyAutonomySection]：家庭自理阶梯 —— 当前等级、定义、能力、停用、下一步。
 * 纯展示；落位由领域 [com.vellenex.app.domain.family.FamilyAutonomy] 给出。
 */
@Composable
fun FamilyAutonomySection(
    autonomy: FamilyAutonomy.View,
    tone: FsTone,
    count: Int,
    onOpenClass: () -> Unit,
) {
    // The header chip always renders as selected. Its colour comes from the caller-supplied tone
    // rather than from the autonomy view.
    FsSectionCard(
        title = "家庭自理阶梯",
        trailing = { FsChip(autonomy.label, tone = tone, selected = true) },
    ) {
        Text(autonomy.definition, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.bodySm)
        Text(
            "现在家人能做什么",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        // Each canDo entry becomes one bullet line. If the list is empty, only the heading above
        // it is shown.
        autonomy.canDo.forEach { line ->
            Text("· $line", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        }
        Text(
            "系统会少做什么",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        // This list works the same way as canDo, with one bullet per systemWillStop entry.
        autonomy.systemWillStop.forEach { line ->
            Text("· $line", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        }
        Text(
            "下一件：${autonomy.nextStep}",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs,
        )
        // The count is shown against a fixed 3 and is not clamped. For example, count = 2 gives
        // "家庭课堂（2/3）". Tapping the button calls onOpenClass.
        FsButtonGhost(
            "家庭课堂（$count/3）",
            onOpenClass,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        )
        // The guardrail text is always the last line of the card, drawn in the goldDeep colour.
        Text(
            text = autonomy.guardrail,
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs,
        )
    }
}
