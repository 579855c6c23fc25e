/*
 * Holds reusable composables for the assistant screen: its nav chrome and a fixed notice text.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome

internal val assistantNavChrome: @Composable () -> Unit = { FsNavChrome("app/assistant", title = "AI 助手") }

/**
 * The ColumnScope receiver means callers can invoke this only inside a Column.
 */
internal val assistantDisclaimer: @Composable ColumnScope.() -> Unit = {
    Text(
        "助手仅调用已授权工具与批准规则；不创建或更改药物、药味、剂量；聊天记录不作为正式事实，任务、审批和交易状态以系统记录为准。",
        color = FsTheme.colors.inkA(0.80f),
        style = FsTheme.type.bodySm
    )
}
