/*
 * Builds the Compose settings screens for a device's automatic measurements and decides which
 * measurement types a device supports. supportedTypes turns a DeviceRecord into a list of
 * AutoMeasureType in one of three ways: a hard-coded model list, capability metric codes, or a
 * default list chosen by vendor. RwfitMonitorSection draws one card with a row per type, in the
 * caller's order. EvmeroMonitorSections draws fixed themed groups, filtered by the visible list.
 * Neither section holds state: each reads the current AutoMeasureConfig through the config lambda
 * and reports changes through its callbacks, so the caller must store the new config and recompose
 * before a switch visibly moves.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.DeviceRecord

/**
 * Supplies the row title for RwfitMonitorSection's generic rows. Because this is a when expression
 * over the enum, it must stay exhaustive, so adding an AutoMeasureType will not compile until a
 * label is added here.
 */
private fun rwfitMonitorLabel(type: AutoMeasureType): String =
    when (type) {
        AutoMeasureType.HEART_RATE -> "全天心率监测"
        AutoMeasureType.HRV -> "定时心率变异性监测"
        AutoMeasureType.BLOOD_OXYGEN -> "定时血氧监测"
        AutoMeasureType.BODY_TEMPERATURE -> "定时体温监测"
        AutoMeasureType.BLOOD_PRESSURE -> "定时血压监测"
        AutoMeasureType.BLOOD_GLUCOSE -> "定时血糖监测"
        AutoMeasureType.STRESS -> "定时压力监测"
        AutoMeasureType.BLOOD_COMPOSITION -> "定时血液成分监测"
        AutoMeasureType.LORENZ -> "洛伦兹散点图"
    }

/**
 * Renders every type in order inside a single card. Each row toggles through onToggle, and only
 * some rows let the user edit the interval, as shown below. config is called once per type on each
 * composition.
 */
@Composable
fun RwfitMonitorSection(
    order: List<AutoMeasureType>,
    config: (AutoMeasureType) -> AutoMeasureConfig,
    onToggle: (AutoMeasureConfig) -> Unit,
    onEditInterval: (AutoMeasureConfig) -> Unit,
) {
    MonitorCard {
        order.forEachIndexed { i, type ->
            val c = config(type)
            // Draws a divider only between rows: three types give two dividers, and an empty order
            // leaves the card with no rows.
            if (i > 0) DividerLine()
            when (type) {
                // Heart rate has its own layout. Its title is written inline rather than taken
                // from rwfitMonitorLabel, and only the minutes text, not the whole row, opens the
                // interval editor.
                AutoMeasureType.HEART_RATE -> {
                    Row(
                        modifier =
                            Modifier.fillMaxWidth()
                                .padding(horizontal = FsTheme.space.lg, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the title the leftover width, which pushes the interval
                        // text and the switch to the right edge.
                        Text(
                            "全天心率监测",
                            modifier = Modifier.weight(1f),
                            style = FsTheme.type.body,
                            color = FsTheme.colors.ink,
                        )
                        Text(
                            "${c.intervalMinutes} 分钟",
                            style = FsTheme.type.bodySm,
                            color = FsTheme.colors.inkA(0.65f),
                            modifier =
                                Modifier.clickable { onEditInterval(c) }
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                        )
                        // The switch never mutates c. It hands the caller a copy with open set to
                        // the new value, and the checked state changes only once config(type)
                        // returns that updated copy.
                        Switch(
                            checked = c.open,
                            onCheckedChange = { onToggle(c.copy(open = it)) },
                            colors =
                                SwitchDefaults.colors(
                                    checkedThumbColor = Color.White,
                                    checkedTrackColor = FsTheme.colors.brand,
                                ),
                        )
                    }
                }
                else -> {
                    Row(
                        modifier =
                            Modifier.fillMaxWidth()
                                .let {
                                    // Only body temperature makes the whole row open the interval
                                    // editor; the other types here show their interval as
                                    // read-only text. clickable comes before padding, so the
                                    // padded area is part of the touch target.
                                    if (type == AutoMeasureType.BODY_TEMPERATURE) {
                                        it.clickable { onEditInterval(c) }
                                    } else {
                                        it
                                    }
                                }
                                .padding(horizontal = FsTheme.space.lg, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Stacks the title above a small interval caption, and weight(1f) keeps
                        // the switch at the end.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                rwfitMonitorLabel(type),
                                style = FsTheme.type.body,
                                color = FsTheme.colors.ink,
                            )
                            Text(
                                "间隔 ${c.intervalMinutes} 分钟",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                            )
                        }
                        Switch(
                            checked = c.open,
                            onCheckedChange = { onToggle(c.copy(open = it)) },
                            colors =
                                SwitchDefaults.colors(
                                    checkedThumbColor = Color.White,
                                    checkedTrackColor = FsTheme.colors.brand,
                                ),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows fixed groups, each with a heading and a card, one group per type present in visible. The
 * callbacks split editing into toggle, time window, interval and calibration. multiPoint and
 * bgSummary affect only the blood glucose group.
 */
@Composable
fun EvmeroMonitorSections(
    visible: List<AutoMeasureType>,
    config: (AutoMeasureType) -> AutoMeasureConfig,
    onToggle: (AutoMeasureConfig) -> Unit,
    onEditTime: (AutoMeasureConfig) -> Unit,
    onEditInterval: (AutoMeasureConfig) -> Unit,
    onCalibration: (CalibrationKind) -> Unit,
    multiPoint: Boolean,
    bgSummary: String,
    onOpenMultiBg: () -> Unit,
) {
    // A membership test only: the order of visible is ignored, and the groups always appear in the
    // order written below. BODY_TEMPERATURE has no group here, so listing it in visible shows
    // nothing.
    val has = { t: AutoMeasureType -> visible.contains(t) }

    // Heart rate and blood pressure share one group, which appears if either type is present.
    if (has(AutoMeasureType.HEART_RATE) || has(AutoMeasureType.BLOOD_PRESSURE)) {
        FsGroupLabel("心脏健康")
        MonitorCard {
            if (has(AutoMeasureType.HEART_RATE)) {
                val c = config(AutoMeasureType.HEART_RATE)
                SwitchRow("心率自动监测", c.open) { onToggle(c.copy(open = it)) }
                MetaRow(rangeLabel(c), c.intervalMinutes, c.open, { onEditTime(c) }, { onEditInterval(c) })
            }
            if (has(AutoMeasureType.BLOOD_PRESSURE)) {
                val c = config(AutoMeasureType.BLOOD_PRESSURE)
                // Adds a divider only when the heart rate row sits above, so blood pressure alone
                // starts the card without one.
                if (has(AutoMeasureType.HEART_RATE)) DividerLine()
                SwitchRow("血压自动监测", c.open) { onToggle(c.copy(open = it)) }
                MetaRow(rangeLabel(c), c.intervalMinutes, c.open, { onEditTime(c) }, { onEditInterval(c) })
                DividerLine()
                // The calibration row is tied to blood pressure and is shown even when the heart
                // rate row is not.
                ValueRow("血压校准", "去校准", false) { onCalibration(CalibrationKind.BloodPressure) }
            }
        }
    }

    // The Lorenz group has a switch and a fixed notice but no MetaRow, so there is no time window
    // or interval to edit.
    if (has(AutoMeasureType.LORENZ)) {
        FsGroupLabel("洛伦兹")
        val c = config(AutoMeasureType.LORENZ)
        MonitorCard {
            SwitchRow("洛伦兹散点图", c.open) { onToggle(c.copy(open = it)) }
            Text(
                "开启后会增加电量消耗，缩短设备续航时间。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(horizontal = FsTheme.space.lg, vertical = 8.dp),
            )
        }
    }

    if (has(AutoMeasureType.HRV)) {
        FsGroupLabel("HRV")
        val c = config(AutoMeasureType.HRV)
        MonitorCard {
            SwitchRow("HRV自动监测", c.open) { onToggle(c.copy(open = it)) }
            MetaRow(rangeLabel(c), c.intervalMinutes, c.open, { onEditTime(c) }, { onEditInterval(c) })
        }
    }

    if (has(AutoMeasureType.BLOOD_OXYGEN)) {
        FsGroupLabel("血氧")
        val c = config(AutoMeasureType.BLOOD_OXYGEN)
        MonitorCard {
            SwitchRow("血氧自动监测", c.open) { onToggle(c.copy(open = it)) }
            MetaRow(rangeLabel(c), c.intervalMinutes, c.open, { onEditTime(c) }, { onEditInterval(c) })
        }
    }

    if (has(AutoMeasureType.BLOOD_GLUCOSE)) {
        FsGroupLabel("血糖")
        val c = config(AutoMeasureType.BLOOD_GLUCOSE)
        MonitorCard {
            SwitchRow("血糖自动监测", c.open) { onToggle(c.copy(open = it)) }
            MetaRow(rangeLabel(c), c.intervalMinutes, c.open, { onEditTime(c) }, { onEditInterval(c) })
            DividerLine()
            ValueRow("血糖校准", "去校准", false) { onCalibration(CalibrationKind.BloodGlucose) }
            // The multi-point calibration row appears only when multiPoint is true, showing
            // bgSummary as its value; tapping it calls onOpenMultiBg and passes no config.
            if (multiPoint) {
                ValueRow("血糖多点校准", bgSummary, false) { onOpenMultiBg() }
            }
        }
    }

    if (has(AutoMeasureType.STRESS)) {
        FsGroupLabel("压力")
        val c = config(AutoMeasureType.STRESS)
        MonitorCard {
            SwitchRow("压力自动监测", c.open) { onToggle(c.copy(open = it)) }
            MetaRow(rangeLabel(c), c.intervalMinutes, c.open, { onEditTime(c) }, { onEditInterval(c) })
        }
    }

    if (has(AutoMeasureType.BLOOD_COMPOSITION)) {
        FsGroupLabel("血液成分")
        val c = config(AutoMeasureType.BLOOD_COMPOSITION)
        MonitorCard {
            SwitchRow("血液成分监测", c.open) { onToggle(c.copy(open = it)) }
            MetaRow(rangeLabel(c), c.intervalMinutes, c.open, { onEditTime(c) }, { onEditInterval(c) })
            DividerLine()
            ValueRow("血液成分校准", "去校准", false) { onCalibration(CalibrationKind.BloodComponent) }
        }
    }
}

/**
 * Formats a config's active window as either the full-day label or a start-end range.
 */
private fun rangeLabel(c: AutoMeasureConfig): String {
    // 1439 is 23 * 60 + 59, the last minute of a day. So start 0 with end 1439 or end 0 counts as
    // full day, while start 0 with end 600 gives clock(0)-clock(600). A nonzero start always gives
    // a range.
    val full = c.startMinuteOfDay == 0 && (c.endMinuteOfDay == 0 || c.endMinuteOfDay >= 1439)
    return if (full) "全天" else "${clock(c.startMinuteOfDay)}-${clock(c.endMinuteOfDay)}"
}

/**
 * Returns the types to offer for a device, in the order they are added. Sources are checked in
 * turn: the BH3 model list, then capability metrics and Lorenz markers, then a vendor default when
 * nothing matched.
 */
fun supportedTypes(device: DeviceRecord): List<AutoMeasureType> {
    // Matching "BH3" ignores case, and either name or model is enough. This branch returns before
    // capabilities are read, so a BH3 always gets exactly these four types.
    if (device.name.equals("BH3", true) || device.model.equals("BH3", true)) {
        return listOf(
            AutoMeasureType.HEART_RATE,
            AutoMeasureType.BLOOD_OXYGEN,
            AutoMeasureType.HRV,
            AutoMeasureType.STRESS,
        )
    }
    val caps = device.capabilities
    val out = mutableListOf<AutoMeasureType>()
    // Checks run in a fixed sequence, so out follows this sequence and not the order of the
    // capability list. Each hasMetric call scans all capabilities.
    if (caps.hasMetric("hr")) out.add(AutoMeasureType.HEART_RATE)
    // Either pressure code adds BLOOD_PRESSURE once, so having both does not produce a duplicate.
    if (caps.hasMetric("bp_sys") || caps.hasMetric("bp_dia")) out.add(AutoMeasureType.BLOOD_PRESSURE)
    if (caps.hasMetric("bg")) out.add(AutoMeasureType.BLOOD_GLUCOSE)
    if (caps.hasMetric("stress")) out.add(AutoMeasureType.STRESS)
    if (caps.hasMetric("spo2")) out.add(AutoMeasureType.BLOOD_OXYGEN)
    if (caps.hasMetric("temp")) out.add(AutoMeasureType.BODY_TEMPERATURE)
    // Every evmero device gets LORENZ even when no capability mentions it. Otherwise a code
    // containing "lorenz" in any case, or a name containing "洛伦兹", turns it on.
    if (device.vendor == "evmero" || caps.any { it.code.contains("lorenz", true) || it.name.contains("洛伦兹") }) {
        // In out, LORENZ falls between BODY_TEMPERATURE and HRV. For example, an evmero device
        // whose only metric is "hr" yields [HEART_RATE, LORENZ] and no fallback.
        out.add(AutoMeasureType.LORENZ)
    }
    if (caps.hasMetric("hrv")) out.add(AutoMeasureType.HRV)
    if (caps.hasMetric("blood_component")) out.add(AutoMeasureType.BLOOD_COMPOSITION)
    // When no capability matched, or only the LORENZ that every evmero device gets, the device
    // falls back to a fixed default list chosen by vendor.
    if (out.isEmpty() ||
        (out == listOf(AutoMeasureType.LORENZ) &&
            caps.none { it.code.contains("lorenz", true) || it.name.contains("洛伦兹") })
    ) {
        // The vendor test is an exact, case-sensitive match, unlike the BH3 check. An evmero
        // device with no matching capability ends with out = [LORENZ] and gets this eight-item
        // list, which has LORENZ and no BODY_TEMPERATURE. The other default has BODY_TEMPERATURE
        // and no LORENZ.
        return if (device.vendor == "evmero") {
            listOf(
                AutoMeasureType.HEART_RATE,
                AutoMeasureType.BLOOD_PRESSURE,
                AutoMeasureType.LORENZ,
                AutoMeasureType.HRV,
                AutoMeasureType.BLOOD_OXYGEN,
                AutoMeasureType.BLOOD_GLUCOSE,
                AutoMeasureType.STRESS,
                AutoMeasureType.BLOOD_COMPOSITION,
            )
        } else {
            listOf(
                AutoMeasureType.HEART_RATE,
                AutoMeasureType.BLOOD_PRESSURE,
                AutoMeasureType.HRV,
                AutoMeasureType.BLOOD_OXYGEN,
                AutoMeasureType.BLOOD_GLUCOSE,
                AutoMeasureType.STRESS,
                AutoMeasureType.BODY_TEMPERATURE,
            )
        }
    }
    // This is reached when at least one capability matched. A non-evmero device whose only match
    // is a Lorenz capability returns [LORENZ].
    return out
}

/**
 * Matches a capability whose metric code equals code exactly, with case counting. A capability
 * with a null metric never matches, and an empty list gives false.
 */
private fun List<CapabilitySpec>.hasMetric(code: String) = any { it.metric?.code == code }
