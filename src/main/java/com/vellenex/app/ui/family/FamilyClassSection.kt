/*
 * Renders a bottom sheet listing the family lessons, shading a row as done when its id is in the
 * caller's completed set and toggling that lesson through FamilyAutonomyStore on tap. The sheet
 * never changes completed itself, so rows update only when the caller recomposes it with a fresh
 * set. The closing note depends on whether streakDays is null.
 */
package com.vellenex.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.family.FamilyAutonomyStore

/**
 * 家庭课堂底部弹窗：列出全部课程，点击某课切换其学完状态。
 */
@Composable
fun FamilyClassSheet(visible: Boolean, onClose: () -> Unit, completed: Set<String>, streakDays: Int?) {
    // When hidden nothing composes, which is why the sheet below is always passed true.
    if (!visible) return
    FsBottomSheet(true, onClose, "家庭课堂") {
        Text(
            "三课学完，家人才算「认识就医提醒、会看判定」；这只是自理的前提，不代表疾病已经好转或可自行停药。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
        )
        FAMILY_LESSONS.forEach { lesson ->
            val done = lesson.id in completed
            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
                .background(if (done) FsTheme.colors.brandSoft.copy(alpha = 0.5f) else FsTheme.colors.cardAlt)
                .clickable { FamilyAutonomyStore.toggle(lesson.id) }.padding(FsTheme.space.sm),
                verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the text take the leftover width, so the chip keeps its natural
                // size at the row's end.
                Column(Modifier.weight(1f)) {
                    Text(lesson.title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                    Text(lesson.result, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
                // selected is fixed at true, so only the tone tells done (Jade) from pending
                // (Neutral).
                FsChip(if (done) "已学完" else "去学习", tone = if (done) FsTone.Jade else FsTone.Neutral, selected = true)
            }
        }
        // A null streakDays selects the "not yet approved" note; otherwise the count is
        // interpolated, for example 14 gives a note requiring 14 consecutive days.
        val streakNote = if (streakDays == null) "观察期尚未批准：即使三课学完，也只到「能判断」，不评估「能自理」。"
            else "三课学完 + 连续执行满 $streakDays 天 + 家庭至少 2 人，才评估「能自理」；出现就医提醒立即回到「被提醒」。"
        Text(streakNote, modifier = Modifier.padding(top = 4.dp), style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
    }
}
