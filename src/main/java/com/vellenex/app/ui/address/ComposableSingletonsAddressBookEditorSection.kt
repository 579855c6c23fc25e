/*
 * Keeps each address editor field caption as a top-level composable lambda, created once, so
 * callers can pass the same slot object on every recomposition; each one renders a fixed Chinese
 * caption in the theme's captionXs style.
 */
package com.vellenex.app.ui.address

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

// Label slots for the address editor's text fields.
internal val receiverLabel: @Composable () -> Unit = {
    Text(
        "收件人",
        style = FsTheme.type.captionXs,
    )
}
internal val phoneLabel: @Composable () -> Unit = {
    Text(
        "手机号",
        style = FsTheme.type.captionXs,
    )
}
internal val regionLabel: @Composable () -> Unit = {
    Text(
        "省市区",
        style = FsTheme.type.captionXs,
    )
}
internal val detailLabel: @Composable () -> Unit = {
    Text(
        "详细地址",
        style = FsTheme.type.captionXs,
    )
}
/**
 * These two captions go with the proxy receiver fields, matching proxyName and proxyPhone in
 * AddressDraft.
 */
internal val proxyNameLabel: @Composable () -> Unit = {
    Text(
        "代收人姓名",
        style = FsTheme.type.captionXs,
    )
}
internal val proxyPhoneLabel: @Composable () -> Unit = {
    Text(
        "代收人手机号",
        style = FsTheme.type.captionXs,
    )
}
