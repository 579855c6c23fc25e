/*
 * Fetches the subject's retained data as JSON through the located API, hands it to a share
 * chooser, records the export in the access log and reports the character count by toast; on
 * failure it shows the error message or a fallback text.
 */
package com.vellenex.app.ui.health

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.privacy.AccessLogStore
import com.vellenex.app.data.privacy.PrivacyRightsStore

/** 导出系统留存数据（JSON）并分享，记录访问日志；结束后清除导出中状态。 */
internal suspend fun exportSystemData(
    locator: ServiceLocator,
    subjectIdState: State<String>,
    context: Context,
    toast: (String) -> Unit,
    serverExporting: MutableState<Boolean>,
) {
    val api = locator.api
    val key = subjectIdState.value
    PrivacyRightsStore.exportJson(api, key)
        .onSuccess { payload ->
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                putExtra(Intent.EXTRA_SUBJECT, "系统留存数据导出")
                // The whole JSON payload travels as the plain-text extra.
                putExtra(Intent.EXTRA_TEXT, payload)
            }
            context.startActivity(Intent.createChooser(send, "分享导出数据"))
            AccessLogStore.log(
                "本人", subjectIdState.value, "本人",
                "导出系统留存数据（JSON · ${payload.length} 字符）",
                "账号本人操作", "不含身份资料与原始波形；交易/医疗文书按法定留存期限受限",
                "export_request",
            )
            toast("已读取系统留存数据（${payload.length} 字符）")
        }.onFailure { error ->
            toast(error.message ?: "导出失败，请稍后再试")
        }
    // Runs after either result callback, so the exporting flag clears on success and on failure
    // alike.
    serverExporting.value = false
}
