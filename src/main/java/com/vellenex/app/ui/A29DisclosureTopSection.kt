/*
 * Builds the top part of an institution disclosure page as separate composables, each rendering
 * one card from plain values or disclosure model objects. The intro card stands on its own. The
 * entity, capability, staff and complaint sections all go through DisclosureSection with an icon,
 * a title and, for capabilities, a count, then add their own rows inside it. No state is held
 * here: each section draws only what its parameters give it. The only outward action is the
 * complaint section passing a channel's target string to onOpen.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DisclosureCapability
import com.vellenex.app.data.mock.DisclosureComplaintChannel
import com.vellenex.app.data.mock.DisclosureMedicalStaff

@Composable
fun A29IntroSection(entityName: String) {
    // entityName appears only in the second text; the chip labels in the FlowRow are fixed
    // strings, so they do not follow which sections the caller actually renders.
    FsSectionCard {
        Text(
            "本页回答：这家机构是谁、能做什么、怎么投诉与核价",
            style = FsTheme.type.bodySm,
            fontWeight = FontWeight.SemiBold,
            color = FsTheme.colors.ink,
        )
        Text(
            "机构主体为$entityName；合作方、服务能力、医务人员与价格均在此公示，可逐项核对。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
            modifier = Modifier.padding(top = 4.dp),
        )
        // FlowRow moves chips onto a new line when the width runs out, with 8dp gaps both within
        // and between lines.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(top = 8.dp),
        ) {
            listOf("主体信息", "服务能力", "医务人员", "投诉反馈", "审查记录").forEach {
                FsStatusChip(it, FsTone.Jade)
            }
        }
        Text(
            "以下按目录顺序排列，另含启动策略、合作机构与审查记录；完整说明见页尾声明。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

@Composable
fun A29EntitySection(entityName: String, creditCode: String, address: String, contact: String) {
    DisclosureSection(Icons.Default.Home, "主体信息") {
        Text(entityName, style = FsTheme.type.bodySm, fontWeight = FontWeight.SemiBold, color = FsTheme.colors.brandDark, modifier = Modifier.padding(top = 8.dp))
        // Each pair becomes one label-value row, and the order of this list is the display order.
        listOf("信用代码" to creditCode, "注册地址" to address, "联系入口" to contact)
            .forEach { (k, v) ->
                Row(Modifier.padding(top = 4.dp)) {
                    // The fixed 72dp label column keeps values aligned across rows; the value
                    // takes the remaining width through weight, so a long address wraps inside its
                    // own column.
                    Text(k, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.width(72.dp))
                    Text(v, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
                }
            }
    }
}

@Composable
fun A29CapabilitySection(capabilities: List<DisclosureCapability>) {
    // The count badge is the list size, so an empty list shows "0 项" and no rows, but the notice
    // box below is still drawn.
    DisclosureSection(Icons.Default.Build, "服务能力公示", "${capabilities.size} 项") {
        capabilities.forEach { CapabilityRow(it) }
        // Modifier order matters here: clip comes before background so the fill follows the
        // rounded corners, the border reuses the same shape, and the last padding applies inside
        // the border.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.chip))
                .padding(10.dp),
        ) {
            Text(
                "显式声明：无真实医疗入口时，平台任何页面不展示「正在接诊」；医药域能力未通过资质核验前保持关闭。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
            )
        }
    }
}

@Composable
fun A29StaffSection(staff: DisclosureMedicalStaff) {
    DisclosureSection(Icons.Default.Face, "医务人员公示") {
        // The corner radius is the chip radius plus 4dp, used for both clip and border; the two
        // must change together or the border will not line up with the fill.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                .background(FsTheme.colors.paper.copy(alpha = 0.6f))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                .padding(FsTheme.space.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title the free width so it wraps instead of pushing the
                // chip, which stays at the right edge.
                Text(
                    staff.entryTitle,
                    style = FsTheme.type.captionXs,
                    fontWeight = FontWeight.SemiBold,
                    color = FsTheme.colors.ink,
                    modifier = Modifier.weight(1f),
                )
                FsStatusChip("公示指引", FsTone.Jade)
            }
            Text(staff.desc, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))
            SoftBlock(staff.note)
        }
    }
}

@Composable
fun A29ComplaintSection(channels: List<DisclosureComplaintChannel>, onOpen: (String) -> Unit) {
    DisclosureSection(Icons.Default.Phone, "投诉与反馈渠道") {
        // Each channel becomes one row, and onClick is built with c.to?.let, so a click hands that
        // channel's own target string to onOpen; with an empty list only the footnote below
        // appears.
        channels.forEach { c ->
            FsListRow(
                c.name,
                c.desc,
                { Icon(Icons.Default.Phone, contentDescription = null) },
                enabled = c.to != null,
                // Channels without a target are shown but not clickable
                onClick = c.to?.let { { onOpen(it) } },
            )
        }
        // The footnote sits outside the loop, so it is shown whatever channels are passed.
        Text(
            "投诉处理不以撤销投诉为退款前提；处理进度可在「我的-工单」查看。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
