/*
 * Renders a tappable row that shows a package component's fit reason and, when expanded, lists
 * evidence lines and a fixed disclaimer beneath it. The caller owns the expanded flag: the card
 * only reads it and reports taps through onToggle. The row and the expanded lines are emitted
 * straight into the caller's layout, so the caller's container decides how they stack. Evidence
 * text comes from componentEvidence, which maps the component's structured fields to lines in a
 * fixed order.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.PackageComponent

@Composable
fun PackageWhyCard(
    component: PackageComponent,
    expanded: Boolean,
    onToggle: () -> Unit,
) {
    // Clipping before clickable keeps the press ripple inside the rounded chip shape.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .clickable(onClick = onToggle)
            .padding(vertical = 2.dp),
    ) {
        // The fit reason shows when it is non-blank, and a fixed prompt replaces it otherwise;
        // weight(1f) takes the spare width so the arrow stays at the end.
        Text(
            text = if (component.fitReason.isNotBlank()) component.fitReason else "为什么是你 · 查看依据",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.weight(1f),
        )
        // The arrow turns 180 degrees while expanded, and its content description switches to
        // match.
        Icon(
            imageVector = Icons.Default.KeyboardArrowDown,
            contentDescription = if (expanded) "收起依据" else "展开依据",
            tint = FsTheme.colors.inkA(0.45f),
            modifier = Modifier
                .size(14.dp)
                .rotate(if (expanded) 180f else 0f),
        )
    }
    if (expanded) {
        // 按组件数据派生的依据，逐行以纯文本列出。
        componentEvidence(component).forEach { line ->
            Text(
                text = "· $line",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        // The disclaimer always follows the evidence lines, even when the list is empty.
        Text(
            text = "以上依据来自你的档案与套餐包含项，不构成疗效结论；专业内容以接诊医师判断为准。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

/**
 * 基础依据派生：仅由组件结构化字段如实映射，不生成任何不在数据中的推理。
 */
private fun componentEvidence(c: PackageComponent): List<String> = buildList {
    // The status line is added first, so it leads the list.
    when (c.status) {
        ItemStatus.Ready -> add("适配：已通过安全筛查与条件检查，可按当前阶段启动")
        ItemStatus.Waiting -> add("状态：等待前置条件，未启动不记为不完成情况")
        ItemStatus.Blocked -> add("暂不适用：存在冲突或条件未满足，不进入本次计划")
    }
    // The fit reason appears again here even though the header already shows it.
    if (c.fitReason.isNotBlank()) add("适配说明：${c.fitReason}")
    // A null list and an empty list both skip this line; the names are joined with the enumeration
    // comma.
    c.requires?.takeIf { it.isNotEmpty() }?.let {
        add("前置：${it.joinToString("、")}")
    }
    c.conflicts?.takeIf { it.isNotEmpty() }?.let {
        add("互斥：与 ${it.joinToString("、")} 只启其一")
    }
    if (c.seller.isNotBlank()) add("收款与服务主体：${c.seller}")
    // This line is added whatever the status, and it always comes last.
    if (c.kind == ComponentKind.ClinicalRef) {
        add("医疗条目：须医师签署后生效，仅作引用、不计价")
    }
}
