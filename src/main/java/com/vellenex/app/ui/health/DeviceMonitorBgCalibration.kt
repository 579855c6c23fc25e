/*
 * Provides a settings dialog for multi-point blood glucose calibration with three meals, plus a
 * one-line status summary. The dialog copies the incoming BgMultiCalibration into editable
 * MealDraft values and edits them locally. Numbers are typed into filtered text fields, and times
 * are picked through the platform TimePickerDialog. Only when every draft passes validation can
 * the confirm button rebuild a BgMultiCalibration and hand it to onConfirm. Dismissing the dialog
 * discards all edits.
 */
package com.vellenex.app.ui.health

import android.app.TimePickerDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.awaitCancellation
import com.vellenex.app.ble.BgMealPoint
import com.vellenex.app.ble.BgMultiCalibration
import com.vellenex.app.core.design.FsTheme

/**
 * Editable form of one meal point. Readings stay as raw text so that partial input such as "5."
 * survives while typing, and times are minutes since midnight.
 */
private data class MealDraft(
    val before: String,
    val after: String,
    val beforeMinute: Int,
    val afterMinute: Int,
)

/**
 * A null calibration counts as not yet read back. The open flag is checked only once the
 * calibration is present.
 */
fun multiBgSummary(c: BgMultiCalibration?): String = when {
    c == null -> "读取中…"
    !c.open -> "未启用"
    else -> "早餐 / 午餐 / 晚餐"
}

@Composable
internal fun BgMultiCalibrationDialog(
    calibration: BgMultiCalibration,
    onDismiss: () -> Unit,
    onConfirm: (BgMultiCalibration) -> Unit,
) {
    val context = LocalContext.current
    var open by remember { mutableStateOf(calibration.open) }
    // The remember has no key, so a different calibration passed later does not reset drafts
    // already in the dialog. The list order breakfast, lunch, dinner must match labels and the
    // indices used on confirm.
    var drafts by remember {
        mutableStateOf(
            listOf(
                calibration.breakfast.toDraft(),
                calibration.lunch.toDraft(),
                calibration.dinner.toDraft(),
            ),
        )
    }
    // Holds the meal index and whether the pre-meal time is being edited, or null when no picker
    // is open.
    var timeTarget by remember { mutableStateOf<Pair<Int, Boolean>?>(null) }
    val labels = listOf("早餐", "午餐", "晚餐")

    // An empty or unparsable reading becomes 0, which fails the 1..40 range. As a result, confirm
    // also guards the plain toFloat in toPoint. The post-meal time must be at least a minute later
    // and before 1440. For example, 450 (07:30) and 540 (09:00) pass, while equal times fail.
    val valid = drafts.all {
        val b = it.before.toFloatOrNull() ?: 0f
        val a = it.after.toFloatOrNull() ?: 0f
        b in 1f..40f && a in 1f..40f && it.beforeMinute + 1 <= it.afterMinute && it.afterMinute < 24 * 60
    }

    // Show the platform time picker whenever a meal time is selected for editing.
    LaunchedEffect(timeTarget) {
        // The effect is keyed on timeTarget, so resetting it to null reruns the effect and stops
        // here without opening a picker.
        val (idx, before) = timeTarget ?: return@LaunchedEffect
        // cur is a snapshot taken when the picker opens, and the listener copies it with only the
        // chosen field replaced.
        val cur = drafts.getOrNull(idx) ?: return@LaunchedEffect
        // The picker starts at the stored time. For example, 450 becomes hour 7, minute 30, in
        // 24-hour mode.
        val minute = if (before) cur.beforeMinute else cur.afterMinute
        val dialog = TimePickerDialog(
            context,
            { _, h, m ->
                drafts = drafts.toMutableList().also {
                    it[idx] = if (before) cur.copy(beforeMinute = h * 60 + m)
                    else cur.copy(afterMinute = h * 60 + m)
                }
                timeTarget = null
            },
            minute / 60,
            minute % 60,
            true,
        )
        // Both listeners clear timeTarget, so tapping the same time label again changes the key
        // and reopens the picker.
        dialog.setOnCancelListener { timeTarget = null }
        dialog.setOnDismissListener { timeTarget = null }
        dialog.show()
        try {
            awaitCancellation()
        } finally {
            dialog.setOnCancelListener(null)
            dialog.setOnDismissListener(null)
            dialog.dismiss()
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = valid,
                onClick = {
                    onConfirm(
                        BgMultiCalibration(
                            open = open,
                            breakfast = drafts[0].toPoint(),
                            lunch = drafts[1].toPoint(),
                            dinner = drafts[2].toPoint(),
                        ),
                    )
                },
            ) { Text("确认") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("多点血糖校准") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "启用多点校准",
                        style = FsTheme.type.bodySm,
                        modifier = Modifier.weight(1f),
                    )
                    // The switch only toggles the open flag. The drafts stay editable and are
                    // validated either way.
                    Switch(checked = open, onCheckedChange = { open = it })
                }
                drafts.forEachIndexed { i, d ->
                    Text(
                        labels[i],
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.inkA(0.8f),
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = d.before,
                            onValueChange = { raw ->
                                drafts = drafts.toMutableList().also {
                                    // Each edit replaces the whole list with a fresh copy, so the
                                    // new state value triggers recomposition.
                                    it[i] = d.copy(before = raw.mmolFilter())
                                }
                            },
                            label = { Text("餐前 (mmol/L)") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                        OutlinedTextField(
                            value = d.after,
                            onValueChange = { raw ->
                                drafts = drafts.toMutableList().also {
                                    it[i] = d.copy(after = raw.mmolFilter())
                                }
                            },
                            label = { Text("餐后 (mmol/L)") },
                            singleLine = true,
                            modifier = Modifier.weight(1f),
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                        // Tapping a time label sets timeTarget, which starts the LaunchedEffect
                        // above.
                        Text(
                            "餐前 ${clock(d.beforeMinute)}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.brand,
                            modifier = Modifier.clickable { timeTarget = i to true },
                        )
                        Text(
                            "餐后 ${clock(d.afterMinute)}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.brand,
                            modifier = Modifier.clickable { timeTarget = i to false },
                        )
                    }
                }
                Text(
                    "数值与时刻均写入设备端多校准；餐后时刻须晚于餐前。未回读到的时间显示 00:00，请按实际进餐时间设置。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        },
    )
}

/**
 * A reading of zero or below starts as an empty field, which leaves the dialog invalid until the
 * user fills it in.
 */
private fun BgMealPoint.toDraft() = MealDraft(
    before = if (beforeMmol > 0f) fmtMmol(beforeMmol) else "",
    after = if (afterMmol > 0f) fmtMmol(afterMmol) else "",
    beforeMinute = beforeMinuteOfDay,
    afterMinute = afterMinuteOfDay,
)

/**
 * This is called only when confirm is enabled, which means every reading has already parsed into
 * the 1..40 range.
 */
private fun MealDraft.toPoint() = BgMealPoint(
    beforeMmol = before.toFloat(),
    afterMmol = after.toFloat(),
    beforeMinuteOfDay = beforeMinute,
    afterMinuteOfDay = afterMinute,
)

/**
 * Keeps digits and dots, allowing at most two integer digits and one decimal digit. For example,
 * "123.456" becomes "12.4", "5..6" becomes "5.6", and "123" becomes "12".
 */
private fun String.mmolFilter(): String {
    val s = filter { it.isDigit() || it == '.' }
    val dot = s.indexOf('.')
    if (dot < 0) return s.take(2)
    return s.take(dot).take(2) + "." + s.substring(dot + 1).filter { it.isDigit() }.take(1)
}

/**
 * Rounds to one decimal and drops a trailing ".0". For example, 5.96 gives 59.6, which rounds to
 * 60, then 6.0, shown as "6". Likewise 5.44 is shown as "5.4".
 */
private fun fmtMmol(v: Float) = (Math.round(v * 10f) / 10f).let { r ->
    if (r == r.toInt().toFloat()) r.toInt().toString() else r.toString()
}
