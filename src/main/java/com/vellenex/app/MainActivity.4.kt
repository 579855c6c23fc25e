package com.vellenex.app

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost

/** 模块停运时的占位页：仅挡新入口，订单/权益不受影响。 */
@Composable
private fun ModulePausedScreen(name: String, onBack: () -> Unit) {
    val c = FsTheme.colors
    Column(Modifier.fillMaxSize().padding(horizontal = 28.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$name 暂停服务", style = FsTheme.type.heading, color = c.ink)
        Spacer(Modifier.height(10.dp))
        Text("运营已暂停该模块的新入口；历史订单、服务记录与已购权益不受影响。恢复后可继续使用，或联系客服了解进度。", style = FsTheme.type.captionXs, color = c.inkA(0.55f), textAlign = TextAlign.Center)
        Spacer(Modifier.height(18.dp))
        FsButtonGhost("返回", onBack, Modifier.fillMaxWidth(0.6f))
    }
}

/**
 * 找手表：响铃 + 循环强震动，直到用户关闭对话框。
 */
@Composable
fun PhoneFindDialog(firing: Boolean, onDismiss: () -> Unit) {
    if (!firing) return
    val context = androidx.compose.ui.platform.LocalContext.current
    // Keyed on Unit, so sound and vibration start once per appearance. When firing turns false the
    // early return drops this effect, and onDispose then stops both.
    androidx.compose.runtime.DisposableEffect(Unit) {
        // Each step is wrapped separately, so a missing ringtone or failed playback still lets
        // vibration and the dialog proceed.
        val ringtone = runCatching {
            android.media.RingtoneManager
                .getRingtone(context, android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM))
        }.getOrNull()
        runCatching {
            // Attributes go on before play() so the tone uses alarm usage.
            ringtone?.audioAttributes = android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            ringtone?.play()
        }
        // VibratorManager exists only from API 31 (S).
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(android.content.Context.VIBRATOR_MANAGER_SERVICE) as? android.os.VibratorManager)?.defaultVibrator
        } else {
            context.getSystemService(android.content.Context.VIBRATOR_SERVICE) as? android.os.Vibrator
        }
        runCatching {
            // Timings alternate off/on from a 0 ms delay: buzz 600, pause 400, buzz 600, pause
            // 400, buzz 600, pause 1200. One cycle is 3800 ms, and repeat index 0 loops it until
            // cancel().
            vibrator?.vibrate(
                android.os.VibrationEffect.createWaveform(longArrayOf(0L, 600L, 400L, 600L, 400L, 600L, 1200L), 0)
            )
        }
        onDispose {
            // Stopped separately so a failing stop still cancels vibration.
            runCatching { ringtone?.stop() }
            runCatching { vibrator?.cancel() }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("找到了") } },
        title = { Text("正在响铁") },
        text = { Text("机主手机在找这只手表。铃声和震动会一直响，直到你点「找到了」。") },
    )
}
