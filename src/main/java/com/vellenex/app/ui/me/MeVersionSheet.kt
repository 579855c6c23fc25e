/*
 * Renders the version-and-update bottom sheet from caller-owned state: a nullable version info, a
 * checking flag and callbacks. The sheet itself holds no state. It compares the info against this
 * build's version code once, and that result decides the highlight colour, the status line and
 * whether the install button appears. The check button only forwards to onCheck, and the caller is
 * expected to refresh info and checking. The install button goes through launchUpdate, which hands
 * the download to UpdateInstaller and turns its result into a toast.
 */
package com.vellenex.app.ui.me

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.BuildConfig
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsCompactRow
import com.vellenex.app.core.update.UpdateInstaller

/**
 * “版本与更新”bottom sheet。
 *
 * 含当前版本 / 最新版本 / 更新内容 / 立即更新 / 检查更新 / 版本日志。
 * 「立即更新」走 [UpdateInstaller]。
 */
@Composable
fun MeVersionSheet(
    visible: Boolean,
    info: ProductionApi.VersionInfo?,
    checking: Boolean,
    context: Context,
    toast: (String) -> Unit,
    onCheck: () -> Unit,
    onClose: () -> Unit,
) {
    // 以当前构建的 versionCode 判断是否有更新
    val hasUpdate = info?.hasUpdate(BuildConfig.VERSION_CODE) == true
    // The whole layout lives inside the sheet, so visibility and dismissal are entirely controlled
    // by the caller's visible flag and onClose.
    FsBottomSheet(visible = visible, onClose = onClose, title = "版本与更新") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
            // 当前 / 最新版本
            CardV2 {
                FsCompactRow(
                    "当前版本",
                    value = {
                        Text(
                            text = "v${BuildConfig.VERSION_NAME}",
                            style = FsTheme.type.captionXs,
                        )
                    },
                )
                // This row appears only once info has been fetched. The current-version row above
                // it always shows, because it reads from BuildConfig alone.
                if (info != null) {
                    FsCompactRow(
                        "最新版本",
                        value = {
                            Text(
                                text = "v${info.latestName}（${info.latestCode}）",
                                style = FsTheme.type.captionXs,
                                color = if (hasUpdate) FsTheme.colors.brand else FsTheme.colors.inkA(0.8f),
                            )
                        },
                    )
                }
                // The text depends only on hasUpdate, which is false when info is null. Before any
                // info has arrived, this line shows the up-to-date message.
                Text(
                    text = if (hasUpdate) "有新版本可用，建议立即更新。" else "已是最新版本。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            // 更新内容
            if (info != null && info.notes.isNotBlank()) {
                Text("本次更新", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                Text(info.notes, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f))
            }
            // 操作按钮
            if (hasUpdate && info != null) {
                // The info != null check lets the compiler smart-cast info for launchUpdate.
                // Kotlin cannot infer non-null from hasUpdate alone, even though hasUpdate is true
                // only when info is non-null.
                FsButtonPrimary(text = "立即更新", onClick = { launchUpdate(context, info, toast) }, modifier = Modifier.fillMaxWidth())
            }
            // The label follows the checking flag, which the caller sets. This composable never
            // changes that flag itself.
            FsButtonGhost(text = if (checking) "检查中…" else "检查更新", onClick = onCheck, modifier = Modifier.fillMaxWidth())

            // 版本日志
            if (info != null && info.history.isNotEmpty()) {
                // Each history entry becomes its own card, in the order the list already has.
                // Nothing is sorted here.
                SectionDividerLabel(Icons.Default.List, "更新日志")
                info.history.forEach { h ->
                    CardV2 {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // weight(1f) makes the version name fill the spare width, which pushes
                            // the optional date to the row's right edge.
                            Text(
                                "v${h.name}",
                                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                                color = FsTheme.colors.ink,
                                modifier = Modifier.weight(1f),
                            )
                            // A null date and a blank date are treated the same way, and in both
                            // cases the date text is left out.
                            h.date?.takeIf { it.isNotBlank() }?.let { d ->
                                Text(d, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                            }
                        }
                        if (h.note.isNotBlank()) {
                            // The spacer is added only together with the note, so entries without
                            // a note stay compact.
                            Spacer(Modifier.height(FsTheme.space.xs))
                            Text(h.note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f))
                        }
                    }
                }
            } else if (info == null) {
                // This fallback shows only when info is null. If info is present but its history
                // is empty, nothing at all renders in this slot.
                Text(
                    text = if (checking) "正在获取版本信息…" else "尚未获取到版本信息，可点击「检查更新」重试。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
        }
    }
}

/** 交给 [UpdateInstaller] 并按结果给出对应 toast。 */
private fun launchUpdate(context: Context, info: ProductionApi.VersionInfo, toast: (String) -> Unit) {
    // A toast fires exactly once per press. The when has no else branch, so as an expression it
    // must cover every LaunchResult value, and adding a new result means adding a branch here.
    toast(
        when (UpdateInstaller.launch(context, info.url, info.latestName)) {
            UpdateInstaller.LaunchResult.NEED_PERMISSION -> "请允许「安装未知应用」，返回后自动开始下载"
            UpdateInstaller.LaunchResult.STARTED -> "更新包下载中，完成后自动调起安装"
            UpdateInstaller.LaunchResult.FAILED -> "下载启动失败，请稍后重试"
        },
    )
}
