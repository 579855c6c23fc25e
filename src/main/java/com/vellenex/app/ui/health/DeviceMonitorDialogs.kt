package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.core.design.FsTheme
import java.util.Locale

/** 一天中的分钟数 → "HH:mm"（1440 及以上按 23:59 显示）。 */
internal fun clock(minuteOfDay: Int): String {
    val m = minuteOfDay.coerceIn(0, 1439)
    return String.format(Locale.CHINA, "%02d:%02d", m / 60, m % 60)
}

/** "HH:mm" 或 "H:mm" → 一天中的分钟数；格式不对为 null。 */
private fun parseClock(text: String): Int? {
    val parts = text.trim().split(":", "：")
    if (parts.size != 2) return null
    val h = parts[0].toIntOrNull() ?: return null
    val m = parts[1].toIntOrNull() ?: return null
    if (h !in 0..23 || m !in 0..59) return null
    return h * 60 + m
}

/**
 * 自动测量时间段：开始 / 结束时刻，须落在设备声明的可设范围内（supportedStart..supportedEnd），
 * 且结束晚于开始；设备不允许改时间段（slotModifiable = false）时只读。
 */
@Composable
internal fun TimeSlotDialog(
    config: AutoMeasureConfig,
    onDismiss: () -> Unit,
    onConfirm: (startMinutes: Int, endMinutes: Int) -> Unit,
) {
    var start by remember(config) { mutableStateOf(clock(config.startMinuteOfDay)) }
    var end by remember(config) { mutableStateOf(clock(config.endMinuteOfDay)) }
    val s = parseClock(start)
    val e = parseClock(end)
    val valid = config.slotModifiable && s != null && e != null && e > s &&
        s >= config.supportedStartMinute && e <= config.supportedEndMinute
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(enabled = valid, onClick = { if (s != null && e != null) onConfirm(s, e) }) { Text("确认") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("${config.type.label} · 监测时间段") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = start,
                    onValueChange = { start = it },
                    label = { Text("开始（HH:mm）") },
                    enabled = config.slotModifiable,
                    singleLine = true,
                )
                OutlinedTextField(
                    value = end,
                    onValueChange = { end = it },
                    label = { Text("结束（HH:mm）") },
                    enabled = config.slotModifiable,
                    singleLine = true,
                )
                Text(
                    if (config.slotModifiable) {
                        "设备可设范围 ${clock(config.supportedStartMinute)}-${clock(config.supportedEndMinute)}，结束须晚于开始。"
                    } else {
                        "当前设备不支持修改该项的监测时间段。"
                    },
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        },
    )
}

/** 固定档位的间隔选择（手链 30 / 60 分钟）。 */
@Composable
internal fun IntervalChoiceDialog(
    current: Int,
    options: List<Int>,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("监测间隔") },
        text = {
            Column {
                options.forEach { minutes ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(minutes) }
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = minutes == current, onClick = { onSelect(minutes) })
                        Text("$minutes 分钟", style = FsTheme.type.bodySm)
                    }
                }
            }
        },
    )
}

/** 按设备步长（stepUnit 分钟）选择间隔：stepUnit 的倍数，至多 240 分钟。 */
@Composable
internal fun IntervalDialog(
    current: Int,
    stepUnit: Int,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit,
) {
    val step = stepUnit.coerceAtLeast(1)
    // 步长为 1 时按常用档位（5 分钟起）列出，避免 240 个选项。
    val base = if (step == 1) 5 else step
    val options = (1..(240 / base)).map { it * base }.let { if (current in it || current <= 0) it else (it + current).sorted() }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("监测间隔") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                options.forEach { minutes ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(minutes) }
                            .padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = minutes == current, onClick = { onSelect(minutes) })
                        Text("$minutes 分钟", style = FsTheme.type.bodySm)
                    }
                }
            }
        },
    )
}

/**
 * 校准参考值输入；确认时把各输入框按 key 交给 [onConfirm]（血压 high/low，血糖 bg，
 * 血液成分 uric/tcho/tag/hdl/ldl），由调用方校验并下发。
 */
@Composable
internal fun CalibrationDialog(
    kind: CalibrationKind,
    onDismiss: () -> Unit,
    onConfirm: (Map<String, String>) -> Unit,
) {
    val fields: List<Pair<String, String>> = when (kind) {
        CalibrationKind.BloodPressure -> listOf("high" to "收缩压（mmHg）", "low" to "舒张压（mmHg）")
        CalibrationKind.BloodGlucose -> listOf("bg" to "血糖（mmol/L）")
        CalibrationKind.BloodComponent -> listOf(
            "uric" to "尿酸（μmol/L）",
            "tcho" to "总胆固醇（mmol/L）",
            "tag" to "甘油三酯（mmol/L）",
            "hdl" to "高密度脂蛋白（mmol/L）",
            "ldl" to "低密度脂蛋白（mmol/L）",
        )
    }
    var values by remember(kind) { mutableStateOf(fields.associate { it.first to "" }) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(values) }) { Text("发送到设备") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(kind.title) },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                Text(
                    "填写同一时段由医用设备测得的参考值；校准只修正设备推算偏置。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
                fields.forEach { (key, label) ->
                    OutlinedTextField(
                        value = values[key].orEmpty(),
                        onValueChange = { v -> values = values + (key to v) },
                        label = { Text(label) },
                        singleLine = true,
                    )
                }
            }
        },
    )
}
