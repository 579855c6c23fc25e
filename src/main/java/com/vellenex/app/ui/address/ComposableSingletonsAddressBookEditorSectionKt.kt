/*
 * Holds six fixed composable lambdas. Each one draws a single short caption in the theme's
 * captionXs style for use as a field label. Because they are properties of an object, each lambda
 * is built once and the same instance is handed out every time it is read.
 */
package com.vellenex.app.ui.address

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * 编辑面板用到的小标签片段。
 */
@Suppress("FunctionName", "ktlint:standard:function-naming")
internal object ComposableSingletonsAddressBookEditorSectionKt {
    val receiverLabel: @Composable () -> Unit = {
        Text(text = "收件人", style = FsTheme.type.captionXs)
    }

    val phoneLabel: @Composable () -> Unit = {
        Text(text = "手机号", style = FsTheme.type.captionXs)
    }

    val regionLabel: @Composable () -> Unit = {
        Text(text = "省市区", style = FsTheme.type.captionXs)
    }

    val detailLabel: @Composable () -> Unit = {
        Text(text = "详细地址", style = FsTheme.type.captionXs)
    }

    /**
     * The two proxy labels follow the same pattern as the four above, so a new label needs only
     * another property of this type.
     */
    val proxyNameLabel: @Composable () -> Unit = {
        Text(text = "代收人姓名", style = FsTheme.type.captionXs)
    }

    val proxyPhoneLabel: @Composable () -> Unit = {
        Text(text = "代收人手机号", style = FsTheme.type.captionXs)
    }
}
