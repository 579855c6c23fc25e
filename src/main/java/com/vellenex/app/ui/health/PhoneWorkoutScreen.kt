/*
 * Phone-only workout screen that collects PhoneWorkoutTracker's live state, saved records and last
 * finished record as Compose state, picks one of three top cards from them, and always shows the
 * records list underneath. Location permission and the GPS-provider switch are read once at first
 * composition, updated by the permission launcher's result, and re-read on every ON_RESUME, so
 * returning from system settings refreshes them. Starting, pausing, resuming, stopping and
 * clearing all go to the tracker; the screen itself only holds which record's detail dialog is
 * open. WorkoutTrack draws a recorded route on a Canvas.
 */
package com.vellenex.app.ui.health

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.GeoPoint
import com.vellenex.app.domain.PhoneWorkoutRecord
import com.vellenex.app.domain.PhoneWorkoutTracker

/**
 * 手机运动（app/sport?tab=phone）：不依赖戒指 / 手链，由 [PhoneWorkoutTracker] 用手机定位与计步器记录。
 *  - 进行中：live 卡（暂停 / 继续 / 结束并保存）；
 *  - 刚结束：保存摘要卡，关闭后回到开始区；
 *  - 其余：开始前准备（定位权限 / 系统定位）+ 选择运动类型；
 *  - 下方始终列出本机保存的运动记录，点开看详情。
 */
@Composable
fun PhoneWorkoutScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    val context = LocalContext.current
    val state by PhoneWorkoutTracker.state.collectAsState()
    val records by PhoneWorkoutTracker.records.collectAsState()
    val lastRecord by PhoneWorkoutTracker.lastRecord.collectAsState()
    // Non-null while a record's detail dialog is shown; set by a tap in the records list and reset
    // to null on dismiss.
    var detail by remember { mutableStateOf<PhoneWorkoutRecord?>(null) }
    var hasPermission by remember { mutableStateOf(hasLocationPermission(context)) }
    var locationEnabled by remember { mutableStateOf(isLocationEnabled(context)) }

    // The launcher result only covers this one request; a grant or revoke made in system settings
    // is picked up by the ON_RESUME observer below instead.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
    }
    // 从系统设置 / 权限页回来时重新读取权限与定位开关。
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner so a new owner gets the observer registered again, and
    // onDispose removes it so events stop arriving once the screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                hasPermission = hasLocationPermission(context)
                locationEnabled = isLocationEnabled(context)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    FsScaffold(
        topBar = { FsNavChrome(R.sportRoute(), title = "手机运动") },
        hero = {
            FsHealthHero(
                eyebrow = "运动 · 手机",
                title = "手机运动",
                subtitle = "手机定位记录轨迹与距离，计步器记录步数；不需要连接设备",
                onBack = onBack,
                trailing = { FsStatusChip(text = "手机 GPS", tone = FsTone.Info) },
            )
        },
    ) {
        // The delegated state values are copied into locals so the when branches below can
        // smart-cast them to non-null.
        val live = state
        val saved = lastRecord
        // Order matters: a live workout wins over a just-saved summary, and the start section
        // shows only when neither exists; closing the summary clears lastRecord and falls through
        // to the start section, whose onBegin passes the MET of the type looked up by the same
        // key.
        when {
            live != null -> PhoneWorkoutLiveCard(
                state = live,
                onPause = { PhoneWorkoutTracker.pause() },
                onResume = { PhoneWorkoutTracker.resume() },
                onStop = { PhoneWorkoutTracker.stop() },
            )
            saved != null -> PhoneWorkoutSummaryCard(
                record = saved,
                onClose = { PhoneWorkoutTracker.clearLastRecord() },
            )
            else -> PhoneWorkoutStartSection(
                hasActivityPermission = hasPermission,
                locationEnabled = locationEnabled,
                onRequestPermission = { permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION) },
                onOpenLocationSettings = {
                    runCatching {
                        // Wrapped in runCatching so a missing settings activity doesn't crash the
                        // tap; FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity
                        // context.
                        context.startActivity(
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }
                },
                onBegin = { key -> PhoneWorkoutTracker.start(key, phoneWorkoutType(key).met) },
            )
        }
        PhoneWorkoutRecordsSection(
            records = records,
            onOpenDetail = { detail = it },
            onClear = { PhoneWorkoutTracker.clearRecords() },
            onNavigateSport = { onNavigate(R.sportRoute()) },
        )
    }

    // Dismissing sets detail back to null, which drops the dialog on the next recomposition.
    detail?.let { record -> PhoneWorkoutDetailDialog(record = record, onDismiss = { detail = null }) }
}

private fun hasLocationPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * Only the GPS provider is checked, so network-only location counts as off; a missing
 * LocationManager or an exception from the query also yields false.
 */
private fun isLocationEnabled(context: Context): Boolean {
    val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
    return runCatching { lm.isProviderEnabled(LocationManager.GPS_PROVIDER) }.getOrDefault(false)
}

/**
 * 轨迹图：经纬度按等距投影（经度乘以纬度余弦）缩放到画布内、保持纵横比，
 * 起点绿点、终点红点。少于两个点时调用方不绘制。
 */
@Composable
internal fun WorkoutTrack(points: List<GeoPoint>, modifier: Modifier = Modifier) {
    val line = FsTheme.colors.brand
    val start = FsTheme.colors.success
    val end = FsTheme.colors.risk
    Canvas(modifier.clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.cardAlt)) {
        // Besides needing two points for a line, this guard keeps min() and max() below from
        // throwing on an empty list.
        if (points.size < 2) return@Canvas
        // Longitude is multiplied by the cosine of the mean latitude so east-west distances shrink
        // as on the ground; at 60° latitude the cosine is 0.5, so one degree of longitude spans
        // half the width of one degree of latitude.
        val midLat = Math.toRadians(points.map { it.lat }.average())
        val xs = points.map { it.lon * Math.cos(midLat) }
        val ys = points.map { it.lat }
        val minX = xs.min(); val maxX = xs.max()
        val minY = ys.min(); val maxY = ys.max()
        val pad = 12.dp.toPx()
        val w = size.width - 2 * pad
        val h = size.height - 2 * pad
        // A zero span, when all points share a longitude or latitude, falls back to 1e-9 so the
        // division below stays finite; that axis then collapses to a centred line.
        val spanX = (maxX - minX).takeIf { it > 0 } ?: 1e-9
        val spanY = (maxY - minY).takeIf { it > 0 } ?: 1e-9
        // The smaller scale keeps the aspect ratio: with w=300 px, h=150 px, spanX=0.02 and
        // spanY=0.005 the candidates are 15000 and 30000, so 15000 wins and the track measures 300
        // by 75 px.
        val scale = minOf(w / spanX, h / spanY)
        // Leftover room on the non-limiting axis is split evenly to centre the track; in the
        // example above offY = pad + (150 - 75) / 2 = pad + 37.5.
        val offX = pad + (w - spanX * scale) / 2
        val offY = pad + (h - spanY * scale) / 2
        // 纬度向北增大，画布 y 向下增大，故翻转。
        fun at(i: Int) = Offset(
            (offX + (xs[i] - minX) * scale).toFloat(),
            (offY + (maxY - ys[i]) * scale).toFloat(),
        )
        // The path runs through the points in list order; at(i) recomputes each canvas offset from
        // the shared xs, ys, scale and offsets.
        val path = Path().apply {
            moveTo(at(0).x, at(0).y)
            for (i in 1 until points.size) lineTo(at(i).x, at(i).y)
        }
        drawPath(path, line, style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
        drawCircle(start, radius = 4.dp.toPx(), center = at(0))
        drawCircle(end, radius = 4.dp.toPx(), center = at(points.size - 1))
    }
}
