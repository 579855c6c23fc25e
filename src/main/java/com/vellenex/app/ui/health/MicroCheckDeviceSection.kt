/*
 * Renders the micro-check card for the current device, with a fixed warning when no real device is
 * bound. With two or more bound devices it first draws a selectable chip row; tapping a chip calls
 * onReset and then onSelectDevice with that device's MAC. The details of record are drawn below
 * it, with a name and firmware line followed by a colour-coded connection status line.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord

/**
 * 微体检：当前设备卡片。
 *
 * 显示设备标识行 + 状态行；绑定多台真机时显示切换条，切换前先调用 onReset。
 */
@Composable
fun MicroCheckDeviceSection(
  boundRealDevices: List<DeviceRecord>,
  selectedMac: String?,
  record: DeviceRecord?,
  onReset: () -> Unit,
  onSelectDevice: (String) -> Unit,
) {
  FsSectionCard("当前设备", {}) {
    // With an empty list the warning is shown and record is ignored, even if it is non-null.
    if (boundRealDevices.isEmpty()) {
      Text(
        text = "未连接真机：无法发起微体检，也不补造实时数据。请先在设备页完成绑定或重连。",
        color = FsTheme.colors.goldDeep,
        style = FsTheme.type.captionXs,
      )
    } else {
      // A single bound device gets no switcher, and so no spacer.
      if (boundRealDevices.size > 1) {
        FlowRow(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          // Each chip is labelled by name, then model, then MAC when the name is blank, and is
          // highlighted only when its MAC equals selectedMac.
          boundRealDevices.forEach { device ->
            FsChip(
              label = device.name.ifBlank { device.model ?: device.mac },
              tone = if (device.mac == selectedMac) FsTone.Jade else FsTone.Neutral,
              onClick = {
                onReset()
                onSelectDevice(device.mac)
              },
            )
          }
        }
        Spacer(Modifier.height(8.dp))
      }
      // A null record leaves only the chip row, if any.
      record?.let { device ->
        val displayName = device.name.ifBlank { device.model ?: "设备" }
        val firmware = device.firmware ?: "读取中"
        /**
         * Keeps the first ten characters of the string form, or shows a dash when boundSince is
         * null.
         */
        val boundDate = device.boundSince?.toString()?.take(10) ?: "—"
        Text(
          text = "$displayName · 固件 $firmware · 绑定于 $boundDate",
          color = FsTheme.colors.inkA(0.65f),
          style = FsTheme.type.captionXs,
        )
        /**
         * Every state other than BOUND or DISCONNECTED falls into the connecting text, and only
         * BOUND gets the brand colour.
         */
        val statusText = when (device.state) {
          BindState.BOUND -> "已连接 · 设备实测"
          BindState.DISCONNECTED -> {
            // Turns an ISO-style timestamp's T into a space and cuts it to sixteen characters,
            // dropping seconds and anything after them.
            val last = device.lastSyncAt?.toString()?.replace("T", " ")?.take(16) ?: "—"
            "断连 · 最后有效 $last"
          }
          else -> "连接中 · 暂不可发起测量"
        }
        Text(
          text = statusText,
          modifier = Modifier.padding(top = FsTheme.space.xs),
          color = if (device.state == BindState.BOUND) FsTheme.colors.brand else FsTheme.colors.goldDeep,
          style = FsTheme.type.captionXs,
        )
      }
    }
  }
}
