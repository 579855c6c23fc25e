/*
 * Renders the booking submit bar: a summary of the chosen service, date and time slot above a
 * full-width primary button. Each null selection shows its own placeholder text instead. The
 * caller owns all state, and this composable only reads the flags and forwards taps to onSubmit.
 * When canSubmit is false, the button is disabled and a hint below it says what is still missing.
 */
package com.vellenex.app.ui.clinics

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.data.tcm.ClinicService

/** 提交预约区：显示已选服务/日期/时段摘要与提交按钮。 */
@Composable
fun A73ClinicSubmitSection(
    service: ClinicService?,
    date: String?,
    timeSlot: String?,
    submitting: Boolean,
    canSubmit: Boolean,
    onSubmit: () -> Unit,
) {
    // The card colour is drawn at 95% alpha, so the bar is slightly translucent.
    val bg = FsTheme.colors.card.copy(alpha = 0.95f)
    Column(
        Modifier
            .fillMaxWidth()
            .background(bg)
            .border(1.dp, FsTheme.colors.hairline)
            .padding(horizontal = FsTheme.space.pageH, vertical = FsTheme.space.md),
    ) {
        // Each part falls back on its own. For example, a null date with a service and slot set
        // gives "已选：name · 未选日期 slot". Long text is cut with an ellipsis after two lines.
        Text(
            "已选：${service?.name ?: "未选服务"} · ${date ?: "未选日期"} ${timeSlot ?: "未选时段"}",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(4.dp))
        // The label depends only on submitting, while enabled depends only on canSubmit.
        FsButtonPrimary(
            if (submitting) "提交中…" else "提交预约",
            onSubmit,
            enabled = canSubmit,
            modifier = Modifier.fillMaxWidth(),
        )
        if (!canSubmit) {
            Text(
                "请选择执业范围内服务、时段，并勾选知情同意后再提交。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}
