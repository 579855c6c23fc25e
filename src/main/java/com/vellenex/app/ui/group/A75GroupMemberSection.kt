/*
 * Renders a group member's view of contract-based group benefits: an expiry notice, a plan card
 * with a status chip and a join or leave button, and the benefit list with usage. It holds no
 * state of its own. The caller owns both flags and flips membership through onToggleJoin. In every
 * status text, chip tone and button choice, isExpired is checked before isJoined, so expiry wins.
 * Plan name and benefits are read from MockGroup.
 */
package com.vellenex.app.ui.group

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockGroup

// 团体 · 成员视图：集团权益开通状态 + 可用服务 + 隐私说明。
@Composable
internal fun A75MemberViewSection(isExpired: Boolean, isJoined: Boolean, onToggleJoin: () -> Unit) {
    // 合同到期时提示集团权益暂停使用。
    if (isExpired) {
        // Only adds a banner above the section; the cards below still render, with their expired
        // wording.
        FsNoticeBar(message = "集团合同已到期：集团权益暂停使用，个人已购买服务不受影响；续约后自动恢复（示意）。", tone = FsTone.Gold)
    }
    FsGroupLabel("我的集团权益", "合同期内可用 · 个人健康数据仍归本人")
    FsSectionCard {
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) lets the text column take the leftover row width, keeping the status chip
            // at the end.
            Column(modifier = Modifier.weight(1f)) {
                Text(MockGroup.tenant.planName, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                // Branch order gives expiry precedence: isExpired=true with isJoined=true still
                // shows the paused text, not the active one.
                Text(
                    text = when { isExpired -> "合同已到期 · 权益暂停（续约后恢复）"; isJoined -> "已开通 · 合同期内有效"; else -> "未开通 · 开通后按合同使用" },
                    modifier = Modifier.padding(top = 2.dp),
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
            // Same precedence as the subtitle: expired gives Gold, joined gives Jade, otherwise
            // Neutral.
            FsStatusChip(if (isExpired) "权益暂停" else if (isJoined) "已开通" else "未开通", if (isExpired) FsTone.Gold else if (isJoined) FsTone.Jade else FsTone.Neutral)
        }
        // An expired contract shows the disabled primary button even when joined, so leaving is
        // only offered while joined and not expired.
        if (!isJoined || isExpired) {
            FsButtonPrimary(
                text = if (isExpired) "合同已到期 · 暂不可开通" else "开通集团权益",
                onClick = onToggleJoin,
                enabled = !isExpired,
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md),
            )
        } else {
            // Join and leave share one callback; the caller decides the new membership from its
            // own state.
            FsButtonGhost(
                text = "退出集团权益",
                onClick = onToggleJoin,
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md),
            )
        }
        Text(
            text = "退出集团不影响个人账户、历史记录与已购买服务；未使用权益按合同处理（规则待确认）。",
            modifier = Modifier.padding(top = FsTheme.space.sm),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }

    FsGroupLabel("可用服务", "合同内权益 · 使用情况")
    FsSectionCard {
        // When expired, each row swaps its usage count for the pause text; otherwise a benefit
        // with used 2 and total 5 reads "已用 2/5".
        MockGroup.benefits.forEach { b ->
            FsListRow(
                b.name,
                "${b.scope} · ${if (isExpired) "合同到期 · 暂停使用" else "已用 ${b.used}/${b.total}"}",
                { Box(Modifier.size(6.dp).background(FsTheme.colors.inkA(0.3f), CircleShape)) },
            )
        }
    }

    FsSectionCard(title = "隐私与数据边界") {}
}
