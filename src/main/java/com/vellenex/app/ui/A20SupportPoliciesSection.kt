/*
 * Renders a section card of after-sale policies, with a clickable subtitle whose arrow icon and
 * label follow the expanded flag. The expanded state is not held here: the caller passes expanded
 * and onToggle, so a tap only calls back, and the caller must flip the flag to cause a
 * recomposition. The collapsible notice is always shown. Policy cards appear only when expanded is
 * true, one PolicyCard per list entry in list order.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsCollapsibleNotice
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.mock.AfterSalePolicy

/**
 * Draws one policy as a rounded, bordered card with the category as a bold heading, followed by
 * five fixed label/value rows taken from the policy's fields.
 */
@Composable
private fun PolicyCard(policy: AfterSalePolicy) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .background(FsTheme.colors.cardAlt)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(policy.category, color = FsTheme.colors.ink, style = FsTheme.type.bodySm, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
        // The list of pairs fixes the row order, and each pair is destructured into k and v below.
        listOf(
            "申请条件" to policy.applyCondition,
            "完成节点" to policy.completionNode,
            "金额算法" to policy.refundRule,
            "责任人" to policy.owner,
            "质量例外" to policy.exception,
        ).forEach { (k, v) ->
            Row(verticalAlignment = Alignment.Top) {
                // A fixed 56.dp label column lines every value up at the same start edge, and
                // longer labels wrap inside it.
                Text(k, modifier = Modifier.width(56.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Spacer(Modifier.width(FsTheme.space.sm))
                // weight(1f) gives the value the remaining row width to wrap in, while
                // Alignment.Top keeps the label level with the value's first line.
                Text(v, modifier = Modifier.weight(1f), color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
            }
        }
    }
}

@Composable
fun A20SupportPoliciesSection(
    policies: List<AfterSalePolicy>,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    FsSectionCard(
        title = "各类商品的退款与售后规则",
        subtitle = {
            Row(
                modifier = Modifier.clickable(onClick = onToggle),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // contentDescription is null, so accessibility services skip the icon, and the
                // Text beside it carries the state label.
                Icon(
                    if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = FsTheme.colors.brand,
                )
                Spacer(Modifier.width(4.dp))
                Text(if (expanded) "收起" else "展开", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
            }
        },
    ) {
        FsCollapsibleNotice(
            "不同商品的退款条件不同：先选商品看规则，没有配置规则的商品不会开售。",
            listOf("普通商品、硬件设备、健康服务、就诊费、OTC、处方药（未调配/已调配）、代煎、配送分别配置申请条件、完成节点、金额算法、责任人与质量例外。", "未定义政策的商品不会销售。"),
        )
        // When collapsed, no cards are composed at all; an empty policies list gives an empty,
        // padded Column.
        if (expanded) {
            Column(modifier = Modifier.padding(top = FsTheme.space.md), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                policies.forEach { PolicyCard(it) }
            }
        }
    }
}
