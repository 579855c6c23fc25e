package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Medication
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsTone

// Section card contents of the "me" screen: services, address and assistant.
@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.ServicesSection(pendingCount: Int, unreadState: State<Int>, onMessageCenter: () -> Unit, onNavigate: (String) -> Unit) {
    Column {
        // The unread count is read inside the trailing lambda, so a change in it recomposes only
        // that chip, not the whole row. The chip is hidden at zero.
        FsListRow(
            title   = "消息中心",
            subtitle = "设备操作、查找、错误与服务通知",
            leading = { Icon(Icons.Outlined.Notifications, null, tint = MaterialTheme.colorScheme.primary) },
            trailing = {
                val unread = unreadState.value
                if (unread > 0) FsChip(label = "$unread 未读", tone = FsTone.Gold)
            },
            onClick = onMessageCenter,
        )
        // The row appears only when pendingCount is above zero, so zero or negative counts show
        // nothing. It opens the same route as the clinical row in AssistantSection.
        if (pendingCount > 0) {
            FsListRow(
                title   = "医疗待推进",
                subtitle = "复诊、处方、审方与服务等待处理",
                leading = { Icon(Icons.Outlined.Medication, null, tint = MaterialTheme.colorScheme.primary) },
                trailing = { FsChip(label = "$pendingCount 项", tone = FsTone.Gold) },
                onClick = { onNavigate("app/clinical") },
            )
        }
    }
}

@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.AddressSection(address: com.vellenex.app.data.address.Address?, addressesState: State<List<com.vellenex.app.data.address.Address>>, onAddresses: () -> Unit) {
    Column {
        FsListRow(
            title   = "收货地址",
            subtitle = when (address) {
                // A null address means no default is set. The chip still shows the full list size,
                // so it can read non-zero while this prompt is shown.
                null -> "尚未设置默认地址 · 下单前请先添加"
                else -> "默认：${address.label} · ${address.receiver} ${address.region}"
            },
            leading = { Icon(Icons.Outlined.Place, null, tint = MaterialTheme.colorScheme.primary) },
            trailing = { FsChip(label = "${addressesState.value.size} 个", tone = FsTone.Neutral) },
            onClick = onAddresses,
        )
    }
}

@Composable
internal fun androidx.compose.foundation.layout.ColumnScope.AssistantSection(pendingCount: Int, unreadState: State<Int>, onNavigate: (String) -> Unit) {
    Column {
        // This reads unreadState in the section body, so every unread change recomposes all three
        // rows.
        FsListRow(
            title   = "总控 / 智能协同",
            subtitle = if (unreadState.value > 0) "未读消息 ${unreadState.value} 条 · 助手总控" else "助手总控 · 智能协同入口",
            onClick = { onNavigate("app/assistant") },
        )
        FsListRow(
            title   = "医·技术服务",
            subtitle = if (pendingCount > 0) "$pendingCount 项待推进" else "专业评估与复诊 · 独立计费",
            onClick = { onNavigate("app/clinical") },
        )
        FsListRow(
            title   = "养·会员及用品",
            subtitle = "年度会员权益与健康用品 · 可独立订购",
            onClick = { onNavigate("app/member/join") },
        )
    }
}
