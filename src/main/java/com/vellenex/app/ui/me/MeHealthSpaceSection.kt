/*
 * Renders the "my health space" card for the subject currently being served. It shows an identity
 * row, three summary tiles and a list of entry rows. Every tap is handed back to the caller: some
 * go to dedicated callbacks, and the rest pass a route string to onNavigate. isOwner decides the
 * second half of the relation line and whether the authorization row appears, while showOrders
 * decides whether the orders tile reacts to taps. The private HealthSpaceStat draws each tile and
 * turns off clicking when its handler is null.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/**
 * Holds no state of its own, so the caller must prepare every summary string and deviceLabel;
 * isAuthorized only matters when isOwner is true, since it feeds a row shown only to owners.
 */
@Composable
internal fun MeHealthSpaceSection(
    subject: SubjectProfile,
    isOwner: Boolean,
    showOrders: Boolean,
    focusSummary: String,
    orderSummary: String,
    eventSummary: String,
    deviceLabel: String,
    onSwitchSubject: () -> Unit,
    onOpenHealth: () -> Unit,
    onOpenDevices: () -> Unit,
    onOpenFamily: () -> Unit,
    isAuthorized: Boolean,
    onOpenPrivacy: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    FsSectionCard(title = "我的健康空间") {
        // 顶部身份区：当前服务主体
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(FsTheme.colors.brand),
                contentAlignment = Alignment.Center,
            ) {
                // take(1) gives the avatar the first character of the name, and an empty name
                // leaves the circle blank.
                Text(
                    text = subject.name.take(1),
                    color = FsTheme.colors.onBrandText,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // weight(1f) gives this column only the width left after the 44dp avatar and the chip,
            // so a long relation line is ellipsized instead of pushing the chip out of the row.
            Column(Modifier.weight(1f)) {
                Text(
                    subject.name,
                    style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                val relationColor = FsTheme.colors.inkA(0.50f)
                // An owner sees relationLabel plus detailLabel, and anyone else sees relationLabel
                // plus deviceLabel, joined by " · ".
                Text(
                    if (isOwner) "${subject.relationLabel} · ${subject.detailLabel}" else "${subject.relationLabel} · $deviceLabel",
                    style = FsTheme.type.captionXs,
                    color = relationColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            FsChip("切换", tone = FsTone.Jade, onClick = onSwitchSubject, selected = true)
        }

        // Each of the three tiles has weight 1f, so they share the width equally after the two 8dp
        // gaps.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            HealthSpaceStat(
                value = focusSummary,
                label = "关注方向",
                modifier = Modifier.weight(1f),
                onClick = { onNavigate("app/conditions") },
            )
            // The parentheses keep the lambda from being read as the if body. When showOrders is
            // false, null makes the tile display-only, but it still shows orderSummary.
            HealthSpaceStat(
                value = orderSummary,
                label = "医养申请",
                modifier = Modifier.weight(1f),
                onClick = if (showOrders) ({ onNavigate("app/orders") }) else null,
            )
            // Uses the same route as the "health records and reports" row below.
            HealthSpaceStat(
                value = eventSummary,
                label = "测试事件",
                modifier = Modifier.weight(1f),
                onClick = { onNavigate("app/data/records") },
            )
        }

        // 我的全部功能入口：数据 / 医 / 养 / 设备 / 家庭 / 授权
        Column {
            // Unlike the other rows, this one and the devices and family rows call dedicated
            // callbacks rather than onNavigate.
            FsListRow(
                title = "健康档案",
                subtitle = "${subject.name} · $deviceLabel",
                showChevron = true,
                onClick = onOpenHealth,
            )
            FsListRow(
                title = "关注病种",
                subtitle = "用户确认的关注方向 · 非诊断",
                showChevron = true,
                onClick = { onNavigate("app/conditions") },
            )
            FsListRow(
                title = "健康记录与报告",
                subtitle = "各类自报与报告记录",
                showChevron = true,
                onClick = { onNavigate("app/data/records") },
            )
            FsListRow(
                title = "医·技术服务",
                subtitle = "持证机构评估 · 独立计费",
                showChevron = true,
                onClick = { onNavigate("app/clinical") },
            )
            FsListRow(
                title = "养·会员及用品",
                subtitle = "会员权益与健康用品 · 可独立订购",
                showChevron = true,
                onClick = { onNavigate("app/member/join") },
            )
            FsListRow(
                title = "设备连接与设置",
                subtitle = deviceLabel,
                showChevron = true,
                onClick = onOpenDevices,
            )
            FsListRow(
                title = "家庭成员与授权",
                subtitle = "管理主体切换和家属资料访问范围",
                showChevron = true,
                onClick = onOpenFamily,
            )
            // 仅 Owner 显示商品个性化授权入口
            if (isOwner) {
                // isAuthorized only picks the subtitle text; any change to the authorization is
                // left to whatever onOpenPrivacy opens.
                FsListRow(
                    title = "商品个性化授权",
                    subtitle = if (isAuthorized) "已授权 · 可随时撤回" else "默认关闭 · 开启后可随时撤回",
                    showChevron = true,
                    onClick = onOpenPrivacy,
                )
            }
        }
    }
}

/**
 * Clicking is enabled only when onClick is non-null.
 */
@Composable
private fun HealthSpaceStat(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)?,
) {
    // Modifier order matters here. clip comes before background so the fill gets the 12dp rounded
    // corners. clickable comes before padding so the padded area is also tappable, and its ripple
    // stays inside the clip.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.cardAlt)
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 8.dp, vertical = 9.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(
            value,
            style = FsTheme.type.headingSm,
            color = FsTheme.colors.brand,
            fontWeight = FontWeight.SemiBold,
        )
        // The label is held to one line, so with the default overflow a long label is cut at the
        // tile width instead of wrapping.
        Text(
            label,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.52f),
            maxLines = 1,
        )
    }
}
