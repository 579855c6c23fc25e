package com.vellenex.app

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.update.UpdateInstaller
import com.vellenex.app.data.ops.OpsConfig

private fun opsUpdateGateValue(state: MutableState<Boolean>) = state.value

private fun setOpsUpdateGateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun opsUpdateGateConfirm(
    force: Boolean,
    context: android.content.Context,
    cfg: OpsConfig,
    gate: MutableState<Boolean>,
) {
    if (force) {
        // Only a forced confirm starts the download, with the minimum supported version code, as
        // text, passed as the version.
        launchAppUpdate(context, cfg.updateUrl, cfg.minSupportedVersionCode.toString())
    }
    // When the config forces the update the gate is never set, so whatever it guards stays blocked
    // even after confirming.
    if (!cfg.forceUpdate) setOpsUpdateGateValue(gate, true)
}

/** 跳转到 target，并把 fromRoute 从返回栈中移除。 */
@Composable
private fun RedirectTo(navController: NavHostController, fromRoute: String, target: String) {
    // Keyed on target, so recomposition does not navigate again.
    LaunchedEffect(target) {
        navController.navigate(target) {
            // inclusive drops fromRoute itself, so back does not return to it.
            popUpTo(fromRoute) { inclusive = true }
            launchSingleTop = true
        }
    }
}

// ===================== 生产 APK 更新 =====================
/** 启动更新包下载，并按结果提示用户。 */
private fun launchAppUpdate(context: android.content.Context, url: String, latest: String) {
    when (UpdateInstaller.launch(context, url, latest)) {
        UpdateInstaller.LaunchResult.STARTED -> Toast.makeText(
            context,
            "更新包下载中，完成后会自动调起安装",
            Toast.LENGTH_LONG
        ).show()

        UpdateInstaller.LaunchResult.NEED_PERMISSION -> Toast.makeText(
            context,
            "请允许「安装未知应用」，返回后将自动开始下载",
            Toast.LENGTH_LONG
        ).show()

        UpdateInstaller.LaunchResult.FAILED -> Toast.makeText(
            context,
            "下载启动失败，请稍后重试",
            Toast.LENGTH_LONG
        ).show()
    }
}

@Composable
private fun ProductionUpdateDialog(info: ProductionApi.VersionInfo, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // On a forced update, back presses and outside taps do nothing and no dismiss button is shown,
    // leaving only the update button. The title falls back to the version code when the name is
    // blank.
    AlertDialog(
        onDismissRequest = { if (!info.force) onDismiss() },
        title = { Text("发现新版本 v${info.latestName.ifBlank { info.latestCode.toString() }}") },
        text = {
            Text(
                buildString {
                    // Blank notes are skipped; otherwise a blank line separates them from the
                    // prompt.
                    if (info.notes.isNotBlank()) append(info.notes.trim()).append("\n\n")
                    append("是否立即下载更新？下载完成后会自动调起安装。")
                }
            )
        },
        confirmButton = {
            TextButton(onClick = {
                launchAppUpdate(context, info.url, info.latestName)
                if (!info.force) onDismiss()
            }) { Text("立即更新") }
        },
        dismissButton = if (info.force) null else ({
            TextButton(onClick = onDismiss) { Text("稍后") }
        })
    )
}
