/*
 * Provides read-only building blocks for the booking page: an entitlements card, a
 * foundation-priority card and a note on slot capacity. Callers pass in every value, and none of
 * these composables loads or stores data. The only outputs are the navigation and open callbacks.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * 套餐权益（只读）：服务端可达且有权益时按服务端计数（含不限次），否则按本机记录的次数；
 * 服务端不可达时标注「本机记录」。
 */
@Composable
internal fun ServiceEntitlementsSection(
    serverHasAny: Boolean,
    serverTotal: Int,
    serverRemaining: Int,
    serverUnlimited: Boolean,
    serverReachable: Boolean,
    remainingSessions: Int,
    totalSessions: Int,
    onNavigate: (String) -> Unit,
) {
    // Branch order matters. The unlimited check comes first, and server counts win whenever
    // serverHasAny is true. Local counts are used only when the server has none, whatever
    // serverReachable says. For example, with the server empty and local 3 of 10, the text reads
    // "剩余 3 / 共 10 次".
    val text = when {
        serverHasAny && serverUnlimited -> "服务次数：不限次"
        serverHasAny -> "服务次数：剩余 $serverRemaining / 共 $serverTotal 次"
        totalSessions > 0 -> "服务次数：剩余 $remainingSessions / 共 $totalSessions 次"
        else -> "暂无可用服务次数，可先查看套餐"
    }
    // The chip reflects only serverReachable. It can read "服务端" even when the text above comes
    // from local counts.
    FsSectionCard(
        title = "套餐权益",
        trailing = {
            FsStatusChip(
                if (serverReachable) "服务端" else "本机记录",
                if (serverReachable) FsTone.Jade else FsTone.Gold,
            )
        },
    ) {
        // The row always navigates to the packages route, whichever branch produced the text.
        FsListRow(
            title = text,
            subtitle = "预约成功后按次扣减；取消在规定时限内退回次数",
            showChevron = true,
            onClick = { onNavigate(com.vellenex.app.core.nav.R.packagesRoute()) },
        )
    }
}

/** 理论基础优先级（只读）：当前基础状态与启动条件；可调整状态下点按查看规则。 */
@Composable
internal fun FoundationPriorityRow(
    gateSummary: String,
    status: SleepFoundationRegistry.FoundationStatus,
    editable: Boolean,
    onOpen: () -> Unit,
) {
    // The editable flag switches both the chip tone (gold rather than jade) and the hint line
    // below. The whole card opens onOpen.
    FsSectionCard(title = "基础优先级", onClick = onOpen) {
        FsChip(
            "基础：${status.label}",
            if (editable) FsTone.Gold else FsTone.Jade,
        )
        Text(
            "启动条件：$gateSummary",
            modifier = Modifier.padding(top = FsTheme.space.xs),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        Text(
            if (editable) "基础待稳定：先做基础类服务，点按查看规则" else "点按查看基础优先规则",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/** 号源说明：每个时段名额有限，提交后锁定，取消后释放。 */
@Composable
internal fun CapacitySlotNote() {
    Text(
        "每个时段名额有限；提交预约即锁定号源，取消后名额释放。满额时段可改约其他时段或记录本机候补。",
        modifier = Modifier.padding(horizontal = dp4),
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
    )
}

/**
 * Gives a fixed 4dp horizontal inset used only by the capacity note.
 */
private val dp4 = androidx.compose.ui.unit.Dp(4f)
