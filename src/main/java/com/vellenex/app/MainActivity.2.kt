package com.vellenex.app

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.vellenex.app.core.demo.DemoState
import com.vellenex.app.core.nav.AppPage
import com.vellenex.app.data.ops.OpsConfig

// Back action of the pages built by ScreenFor.
private fun backFromPage(controller: NavHostController, page: AppPage) {
    controller.fsBack(page.route)
}

// Opens the target route, reusing it when it is already on top of the back stack.
private fun openSingleTop(controller: NavHostController, target: String) {
    controller.navigate(target) {
        launchSingleTop = true
    }
}

// Closes the demo panel, then opens the target route as a single-top destination.
private fun openSingleTopClosingDemoPanel(controller: NavHostController, target: String) {
    // The panel is closed before navigating, so it is not left open over the new page.
    DemoState.panelOpen = false
    controller.navigate(target) {
        launchSingleTop = true
    }
}

// Shows an update dialog when this build is below the minimum supported version.
@Composable
private fun OpsUpdateGate(config: OpsConfig) {
    // 187 is the version code of this build.
    if (187 >= config.minSupportedVersionCode) return
    val context = LocalContext.current
    // Keyed on the minimum version, so a dismissal is forgotten whenever the server raises the
    // minimum and the dialog shows again.
    val dismissed = remember(config.minSupportedVersionCode) { mutableStateOf(false) }
    // A forced update ignores any earlier dismissal, so the dialog stays up for good.
    val visible = !dismissed.value || config.forceUpdate
    if (!visible) return
    val hasUrl = config.updateUrl.isNotBlank()
    // Forced updates get no dismiss button, only the confirm action.
    val dismissButton: (@Composable () -> Unit)? = if (config.forceUpdate) {
        null
    } else {
        {
            TextButton(onClick = { dismissed.value = true }) {
                Text(text = "以后再说")
            }
        }
    }
    AlertDialog(
        onDismissRequest = {
            if (!config.forceUpdate) {
                dismissed.value = true
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    if (hasUrl) {
                        // A launch failure, such as no app handling the URL, is swallowed; a
                        // forced dialog then simply remains.
                        runCatching {
                            // NEW_TASK lets the view intent start from a context that is not an
                            // Activity.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(config.updateUrl))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                    if (!config.forceUpdate) {
                        dismissed.value = true
                    }
                }
            ) {
                Text(
                    text = if (hasUrl) "去更新" else "我知道了"
                )
            }
        },
        dismissButton = dismissButton,
        title = { Text(text = if (config.forceUpdate) "需要更新后继续使用" else "发现新版本") },
        text = {
            val body = buildString {
                append("当前版本低于最低支持版本（").append(config.minSupportedVersionCode).append("）。")
                if (config.updateNotes.isNotBlank()) {
                    append("\n\n")
                    append(config.updateNotes)
                }
                // Without an update URL, the body adds a contact line and the confirm label
                // changes to an acknowledgement.
                if (!hasUrl) {
                    append("\n\n请联系客服获取安装包。")
                }
            }
            Text(text = body)
        }
    )
}
