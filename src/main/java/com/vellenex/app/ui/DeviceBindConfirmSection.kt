/*
 * Composable pieces for the device-binding screen: a header with a back action, a bottom sheet
 * that confirms binding a discovered device, a foundation-observation notice with navigation
 * shortcuts, and two section cards that each hold a single caption. The confirm sheet is driven
 * entirely by its nullable Discoverable argument, and the model looked up from that device's id
 * decides which extra rows and cards appear. No state is kept here; every action is handed back to
 * the caller through the onBack, onClose, onConfirm and onNavigateModule callbacks.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.device.CapabilityMatrix
import com.vellenex.app.core.ui.device.OtaCard
import com.vellenex.app.core.ui.device.RedlineNotice
import com.vellenex.app.core.ui.device.SamplingCard
import com.vellenex.app.data.mock.modelById
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationEntryRow
import com.vellenex.app.ui.prescriptions.FsFoundationPriorityNotice

@Composable
internal fun DeviceBindHeader(onBack: () -> Unit) {
    FsHeroCard {
        Text(
            "设备 · 绑定",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The clickable Box gives a 28dp tap target around the 20dp back icon, so the touch
            // area is larger than the glyph.
            Box(
                Modifier
                    .size(28.dp)
                    .clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = "返回设备中心",
                    modifier = Modifier.size(20.dp),
                    tint = FsTheme.colors.onBrandText.copy(alpha = 0.8f),
                )
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) lets the title take all the row width left over, which pushes the status
            // chip to the far end.
            Text("设备绑定", style = FsTheme.type.heading, color = FsTheme.colors.onBrandText, modifier = Modifier.weight(1f))
            FsStatusChip(label = "设备实测", tone = FsTone.Jade)
        }
        Text(
            "扫描并连接你的戒指或手链；连接成功后自动补齐设备端历史。没有设备也可以先自报与补资料。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.onBrandText.copy(alpha = 0.55f),
        )
    }
}

/**
 * Visibility comes only from discoverable being non-null, and the title is null whenever the sheet
 * is hidden; the caller must clear discoverable to dismiss the sheet.
 */
@Composable
internal fun DeviceBindConfirmSheet(
    discoverable: Discoverable?,
    onClose: () -> Unit,
    onConfirm: (Discoverable) -> Unit,
) {
    FsBottomSheet(
        visible = discoverable != null,
        onClose = onClose,
        title = discoverable?.let { "绑定 ${it.name}" },
    ) {
        // When discoverable is null the let block is skipped and the sheet body is empty.
        // Otherwise d is captured so that the confirm button binds exactly the device shown.
        discoverable?.let { d ->
            val model = modelById(d.modelId)
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                SheetKeyValue("厂商 / 型号", "${d.vendorLabel} · ${d.model}")
                SheetKeyValue("设备提交固件", d.firmware)
                SheetKeyValue("设备提交 SDK", d.sdkVersion)
                // The model-declared SDK and firmware are listed beside the values the device
                // submitted, so a mismatch between them is visible before the user binds.
                if (model != null) {
                    SheetKeyValue("型号声明 SDK", model.sdkVersion)
                    SheetKeyValue("型号固件", model.firmware)
                }
                SheetKeyValue("声明能力", d.capabilities.joinToString(" / "))
                // This row is shown only when the registry classifies the declared capability list
                // as a foundation-observation device.
                if (SleepFoundationRegistry.isFoundationObservationDevice(d.capabilities)) {
                    SheetKeyValue(
                        "基础观察",
                        "基础观察设备 · 设备数据支持基础七维度中的时长、连续性、呼吸风险观察；按设备推算不跨型号比较。",
                    )
                }
            }
            // 型号声明矩阵 + 采样 + OTA + 红线，绑定前展示
            if (model != null) {
                // Each of these cards takes the resolved model, so the block exists only inside
                // the non-null branch.
                Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                    CapabilityMatrix(model, "型号能力矩阵", true)
                    SamplingCard(model)
                    OtaCard(model)
                    RedlineNotice(model)
                }
            }
            FsNoticeText(
                "绑定即授权（可撤回）：${d.scopeNote}。授权记录可在隐私中心查看或随时撤回。",
                FsTone.Jade,
                Icons.Default.Lock,
            )
            Text(
                "实际绑定需设备端确认；一台设备同一时刻仅有一个有效归属。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            // With weights 1 and 2, the confirm button gets two-thirds of the row width and cancel
            // gets one-third.
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                FsButtonGhost("取消", onClose, Modifier.weight(1f))
                // The sheet does not close itself here; it stays open until the caller changes
                // discoverable.
                FsButtonPrimary("确认绑定", { onConfirm(d) }, modifier = Modifier.weight(2f))
            }
        }
    }
}

@Composable
internal fun DeviceBindFoundationNotice(onNavigateModule: (String) -> Unit) {
    // Each entry pairs a label with a navigation lambda. The first two routes are literal strings,
    // while the coordination route is built through R.planRoute.
    FsFoundationPriorityNotice(
        detail = "基础观察设备",
        title = "支持睡眠分期 / 夜间心率 / 血氧 / HRV",
        body = "设备数据支持基础七维度中的时长、连续性、呼吸风险观察；按设备推算不跨型号比较。 依赖基础观察的能力在下方矩阵中逐项标注；设备只提供观察数据，不构成诊断，也不判断处方有效。",
        actions = {
            FsFoundationEntryRow(
                entries = listOf(
                    "睡眠详情" to { onNavigateModule("app/sleep-detail") },
                    "基线" to { onNavigateModule("app/baseline") },
                    "协调" to { onNavigateModule(R.planRoute("coordination")) },
                ),
            )
        },
    )
}

@Composable
internal fun DeviceBindDataQualitySection() {
    // The card holds only a caption heading and no data rows.
    FsSectionCard {
        Text(
            "未考虑因素、误差带与依赖条件",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

@Composable
internal fun DeviceBindRedlinesSection() {
    // As in the data-quality card above, only a caption heading is rendered.
    FsSectionCard {
        Text(
            "医疗边界 · 隐私边界",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
