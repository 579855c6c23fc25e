/*
 * Renders one centred, full-width caption built as a single annotated string. It has a muted
 * statement that incidents, tickets, after-sales and safety handling share one case without
 * replacing each other, then a brand-coloured rule that refunds do not depend on withdrawing a
 * complaint.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle

import com.vellenex.app.core.design.FsTheme

@Composable
internal fun A20SupportFooterSection() {
    Text(
        buildAnnotatedString {
            withStyle(SpanStyle(color = FsTheme.colors.inkA(0.45f))) {
                // The trailing " · " separator sits inside the muted span, so it stays grey
                // instead of taking the brand colour.
                append("事件、工单、售后与安全处理关联同一案例但不可互相代替 · ")
            }
            withStyle(SpanStyle(color = FsTheme.colors.brand)) { append("退款不以撤投诉为前提") }
        },
        style = FsTheme.type.captionXs,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}
