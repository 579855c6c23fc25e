/*
 * Shared building blocks for the device binding screens: fixed demo data (a scan window length,
 * one discoverable ring, one disconnected record, firmware update notes keyed by device id, and
 * display labels for device kinds) plus small Compose widgets drawn with FsTheme colours, shapes
 * and type. The widgets hold no state; each one maps its arguments straight to layout. Helpers at
 * the end format instants for display and find the hosting Activity from a Context.
 */
package com.vellenex.app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DeviceStatus
import com.vellenex.app.data.model.DeviceKind
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Twenty seconds, stored in milliseconds as a Long.
 */
const val SCAN_WINDOW_MS = 20_000L

/**
 * Holds a single ring entry whose arguments are passed by position, so their order must match the
 * Discoverable constructor's parameter order.
 */
val DISCOVERABLE = listOf(
    Discoverable("dev-ring-new", DeviceKind.Ring, "心电戒指", "V80", "Evmero", "心电戒指 V80", "model-ring-vps", 71,
        listOf("心率", "血氧", "HRV", "睡眠分期", "心电 ECG（单次）", "体温", "血压"), "fw2.62", "EvmeroSDK 2.61.0",
        "心电戒指 V80：夜间连续采集心率 / 血氧 / HRV / 睡眠分期；推算项单独标注。"),
)

/**
 * Positional arguments again, so their order has to follow the DisconnectedDemo constructor.
 */
val DISCONNECTED_DEMO = DisconnectedDemo(
    "dev-ring-old", "心电戒指 V80（历史绑定）", "Evmero", "V80", 12, 26,
)

/**
 * Keyed by device id string; an id not listed here, for example any id other than the two shown,
 * gets null from get, so callers must handle a missing entry.
 */
val OTA_INFO: Map<String, OtaDemo> = mapOf(
    "dev-bracelet" to OtaDemo("fw1.48", "fw1.52",
        "优化多日同步稳定性；升级中断将按厂商恢复策略回退，不影响已同步记录。"),
    "dev-ring" to OtaDemo("fw2.61", "fw2.63",
        "睡眠分期算法小版本更新；算法版本变化会形成方法断点，新窗口基线需重新确认。"),
)

/**
 * Covers four kinds; a kind missing from this map yields null from get rather than a default
 * label.
 */
val KIND_LABELS: Map<DeviceKind, String> = mapOf(
    DeviceKind.Ring to "心电戒指",
    DeviceKind.Bracelet to "手链",
    DeviceKind.Mask to "脑电眼罩",
    DeviceKind.Glasses to "眼镜",
)

@Composable
internal fun DeviceAvatar(tone: FsTone) {
    // Only Gold gets the gold pair; every other tone falls back to the brand foreground and
    // background.
    val (fg, bg) = when (tone) {
        FsTone.Gold -> FsTheme.colors.goldDeep to FsTheme.colors.goldSoft
        else -> FsTheme.colors.brand to FsTheme.colors.brandSoft
    }
    // A 40dp tile clipped to the chip radius with a centred 20dp icon that has no content
    // description.
    Box(
        modifier = Modifier.size(40.dp).clip(RoundedCornerShape(FsTheme.shape.chip)).background(bg),
        contentAlignment = Alignment.Center,
    ) { Icon(Icons.Default.Settings, null, modifier = Modifier.size(20.dp), tint = fg) }
}

/** DeviceStatus → label / tone。 */
@Composable
internal fun DeviceStatusBadge(status: DeviceStatus) {
    // The when is used as an expression, so it must cover every status; adding a DeviceStatus
    // value stops this from compiling until a tone is chosen. The label always comes from the
    // status itself, so only the tone varies.
    val (label, tone) = when (status) {
        DeviceStatus.OnSale -> status.label to FsTone.Jade
        DeviceStatus.Legacy -> status.label to FsTone.Gold
        DeviceStatus.Rd -> status.label to FsTone.Neutral
    }
    FsStatusChip(label, tone)
}

@Composable
internal fun FsMiniBar(fraction: Float, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.height(6.dp).clip(CircleShape).background(FsTheme.colors.controlBg),
    ) {
        // The fraction is clamped first, so 1.4 draws a full bar and -0.2 draws an empty one; the
        // outer clip keeps the fill inside the rounded track.
        Box(Modifier.fillMaxWidth(fraction.coerceIn(0f, 1f)).fillMaxHeight().clip(CircleShape)
            .background(FsTheme.colors.brand))
    }
}

@Composable
internal fun SmallLink(text: String, icon: ImageVector, color: Color, onClick: () -> Unit) {
    // The whole row is the click target, not just the text.
    Row(
        Modifier.clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
    ) {
        Icon(icon, null, modifier = Modifier.size(12.dp), tint = color)
        Text(text, style = FsTheme.type.captionXs, color = color)
    }
}

@Composable
internal fun FsNoticeText(text: String, tone: FsTone, icon: ImageVector) {
    // Only Jade uses the brand colours; every other tone gets gold with the background at 70%
    // alpha, and the border reuses the foreground at 22% alpha.
    val (fg, bg) = if (tone == FsTone.Jade)
        FsTheme.colors.brand to FsTheme.colors.brandSoft
    else
        FsTheme.colors.goldDeep to FsTheme.colors.goldSoft.copy(alpha = 0.7f)
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(bg)
            .border(1.dp, fg.copy(alpha = 0.22f), RoundedCornerShape(FsTheme.shape.card))
            .padding(horizontal = 12.dp, vertical = FsTheme.space.sm),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The 2dp top padding moves the small icon down beside the first line of text.
        Icon(icon, null, modifier = Modifier.size(12.dp).padding(top = 2.dp), tint = fg)
        // weight(1f) gives the text the remaining width so long notices wrap instead of pushing
        // the icon.
        Text(text, style = FsTheme.type.captionXs, color = fg, modifier = Modifier.weight(1f))
    }
}

@Composable
internal fun SheetKeyValue(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
        // A fixed 80dp label column keeps values aligned across stacked rows.
        Text(label, Modifier.width(80.dp), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Text(value, Modifier.weight(1f), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f))
    }
}

@Composable
internal fun BulletRow(icon: ImageVector, text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Icon(icon, null, modifier = Modifier.size(12.dp).padding(top = 2.dp), tint = FsTheme.colors.inkA(0.45f))
        Text(text, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
    }
}

/** Formats in the system zone as "MM-dd HH:mm"; a dash when there is no instant. */
fun fmtInstant(i: Instant?): String =
    i?.atZone(ZoneId.systemDefault())?.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")) ?: "—"

/**
 * Follows baseContext through ContextWrapper layers until an Activity appears, returning null when
 * the chain ends at a context that is neither; tailrec turns this into a loop, so deep wrapping
 * does not grow the stack.
 */
tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
