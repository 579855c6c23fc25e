/*
 * Renders the customer-support contact card from operations-configured values. It shows a group
 * label, then phone, WeChat and working-hours rows. A caption at the end asks users to file a
 * ticket first outside working hours.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard

/** 客服联系方式：电话（点按拨号）、微信与工作时间，均来自运营配置。 */
@Composable
internal fun A20SupportContactSection(
    phone: String,
    hours: String,
    wechat: String,
    onDialPhone: (String) -> Unit,
) {
    FsGroupLabel("联系客服", "运营配置")
    FsSectionCard(title = "客服渠道") {
        // Each blank value shows the same not-yet-configured placeholder. Only the phone row is
        // tappable, and it hands phone to onDialPhone unchanged, placeholder case included.
        FsListRow(
            title = "客服电话",
            subtitle = phone.ifBlank { "待运营配置" },
            showChevron = true,
            onClick = { onDialPhone(phone) },
        )
        FsListRow(title = "客服微信", subtitle = wechat.ifBlank { "待运营配置" })
        FsListRow(title = "工作时间", subtitle = hours.ifBlank { "待运营配置" })
        Text(
            "非工作时间请先提交工单，客服上线后按响应等级处理",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
