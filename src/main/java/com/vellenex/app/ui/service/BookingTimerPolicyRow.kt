/*
 * Shows the cancel and reschedule hour limits and the longest wait in days from the ops config.
 * The config is collected as Compose state, so the subtitle recomposes when the config changes.
 * Tapping the row navigates to the app/support route.
 */
package com.vellenex.app.ui.service

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.data.ops.OpsConfigStore

/** 取消与改期时限（随运营配置），点按进入售后与客服查看规则。 */
@Composable
internal fun TimerPolicyRow(onNavigate: (String) -> Unit) {
    val config by OpsConfigStore.config.collectAsState()
    FsListRow(
        title = "取消与改期规则",
        subtitle = "开始前 ${config.bookingCancelHours} 小时可取消、${config.bookingRescheduleHours} 小时可改期；最长候补 ${config.bookingMaxWaitDays} 天",
        showChevron = true,
        onClick = { onNavigate("app/support") },
    )
}
