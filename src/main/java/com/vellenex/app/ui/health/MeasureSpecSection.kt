/*
 * Renders a health metric's measurement details as one section card, with rows for unit, sampling
 * method, available history, capability source and the current device. Optional rows and notes
 * follow for foundation-observation metrics, undisclosed precision, calibration and non-realtime
 * metrics. Each row goes through the private SpecRow helper, so labels and values line up in two
 * columns. The card shows nothing when no spec is given. The calibration link does not navigate on
 * its own; it only calls the onOpenSettings callback from the caller.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.mock.DeviceModel
import com.vellenex.app.data.mock.MetricCapability
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * "指标计算方式" 分组卡片：单位 / 测量方式 / 可用历史 / 支持情况 / 当前设备 / 精度说明 / 校准提示。
 */
@Composable
fun MeasureSpecSection(
    spec: MetricSpec?,
    capability: MetricCapability?,
    useRecord: Boolean,
    record: DeviceRecord?,
    model: DeviceModel?,
    onOpenSettings: () -> Unit,
) {
    // A null spec returns before FsSectionCard is called, so no empty card is drawn.
    if (spec == null) return
    FsSectionCard(title = "${spec.name} · 指标计算方式") {
        SpecRow("单位", spec.unit)
        SpecRow("测量方式", spec.sampling)
        SpecRow("可用历史", spec.availableHistory)
        SpecRow("支持情况", spec.capabilitySource)

        // If capability is null the row shows "—" whatever the device inputs are. Otherwise the
        // label is the capability name joined to a device label. For example, cap.name "X" with
        // useRecord true, a blank record.model and record.name "Band" gives "X · Band".
        val devicePart = capability?.let { cap ->
            val model = if (useRecord) {
                // A blank record model falls back to the record name, and a missing record falls
                // back to "—".
                record?.model?.takeIf { it.isNotBlank() } ?: record?.name ?: "—"
            } else {
                // Inside the initializer of the local val, `model` still refers to the DeviceModel
                // parameter.
                model?.model ?: "—"
            }
            "${cap.name} · $model"
        } ?: "—"
        SpecRow("当前设备", devicePart)

        // 基础观察指标的补充说明
        if (SleepFoundationRegistry.isFoundationObservationMetric(spec.key.code)) {
            SpecRow(
                "基础观察",
                "用于睡眠时长 / 连续性 / 呼吸风险观察；仅记录观察值，不判断疾病好转或处方有效。",
                FsTheme.colors.brand,
            )
        }

        // 有 capability 时看其 C 级，否则看指标本身的 C 级
        val needCalibration = (capability?.cLevel ?: spec.cLevel)
        // A non-null capability cLevel overrides the spec. A capability with cLevel false hides
        // this note even when spec.cLevel is true.
        if (needCalibration) {
            SpecRow(
                "精度说明",
                "厂商尚未公开该指标精度，仅作趋势参考",
                FsTheme.colors.goldDeep,
            )
        }

        // The tinted calibration box appears only when the spec has calibration data; the Spacer
        // separates it from the rows above.
        spec.calibration?.let { calibration ->
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The lock icon is decorative, so a null contentDescription keeps screen readers
                // from announcing it.
                Icon(
                    imageVector = Icons.Default.Lock,
                    contentDescription = null,
                    tint = FsTheme.colors.goldDeep,
                    modifier = Modifier
                        .size(12.dp)
                        .padding(top = 2.dp),
                )
                // Weight gives the note column the width left after the icon, so long notes wrap
                // instead of pushing past the card.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = calibration.note,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.goldDeep,
                    )
                    // Only this text is clickable, not the whole box.
                    Text(
                        text = "去校准 →",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.brand,
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .clickable { onOpenSettings() },
                    )
                }
            }
        }

        // Metrics that cannot be measured on demand get a muted hint at the end of the card.
        if (!spec.realtime) {
            Text(
                text = "该项不支持单次实时测量（设备仅在后台定时记录），可在趋势中查看历史。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}

/**
 * Label column has fixed width, value column takes the remainder.
 */
@Composable
private fun SpecRow(label: String, value: String, color: Color = FsTheme.colors.inkA(0.8f)) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 80dp label width keeps values aligned across every row.
        Text(
            text = label,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.width(80.dp),
        )
        Text(
            text = value,
            style = FsTheme.type.captionXs,
            color = color,
            modifier = Modifier.weight(1f),
        )
    }
}
