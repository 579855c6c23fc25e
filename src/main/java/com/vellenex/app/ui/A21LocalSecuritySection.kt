/*
 * Renders the device-local security card with two switches: app lock and device/data alerts. Both
 * are stateless. The caller owns appLockOn and deviceAlertsOn and flips them in the toggle
 * callbacks. hasDeviceCredential only changes the app-lock explanation.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard

/** 本机安全：本机锁（需系统锁屏凭证）与设备数据提醒两个开关。 */
@Composable
internal fun A21LocalSecuritySection(
    appLockOn: Boolean,
    deviceAlertsOn: Boolean,
    hasDeviceCredential: Boolean,
    onAppLockToggle: () -> Unit,
    onDeviceAlertsToggle: () -> Unit,
) {
    FsGroupLabel("本机安全", "仅本机生效")
    FsSectionCard(title = "本机访问锁") {
        // Without a device credential the note tells the user to set a system lock screen first.
        // The switch itself stays clickable and still calls onAppLockToggle, so any credential
        // check happens in that callback.
        A21SwitchRow(
            title = "进入 App 需验证",
            note = if (hasDeviceCredential) "使用系统锁屏密码或生物识别验证"
            else "未设置系统锁屏凭证，需先在系统设置中设置",
            checked = appLockOn,
            onClick = onAppLockToggle,
        )
        A21SwitchRow(
            title = "设备与数据提醒",
            note = "设备断连、数据异常时提醒",
            checked = deviceAlertsOn,
            onClick = onDeviceAlertsToggle,
        )
    }
}

/**
 * One labelled switch row: title over a dimmer note, taking the remaining width via weight, then a
 * fixed md gap and the toggle. It keeps no state of its own, so the switch only moves when the
 * caller passes a new checked value.
 */
@Composable
private fun A21SwitchRow(title: String, note: String, checked: Boolean, onClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = FsTheme.colors.ink, fontWeight = FontWeight.Medium, style = FsTheme.type.bodySm)
            Text(note, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        Spacer(Modifier.width(FsTheme.space.md))
        FsToggle(checked, onClick = onClick)
    }
}
