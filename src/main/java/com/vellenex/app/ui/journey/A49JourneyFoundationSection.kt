/*
 * Renders the foundation-layer section of the journey screen as a column with a header row, then a
 * compact FsFoundationStatusCard. The card holds an explanatory text and three filled chips. Each
 * chip only hands a route string to onOpen, so the caller decides how to navigate, and the section
 * keeps no state of its own. The gate label inside the text comes from SleepFoundationRegistry at
 * composition time, from gateFor applied to its current status.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard

/**
 * The opt-in is required because FlowRow belongs to the experimental layout API.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun A49JourneyFoundationSection(onOpen: (String) -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            FsChip(text = "基础层", tone = FsTone.Jade, filled = true)
            Text("服务过程的第一层", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
            // This caption uses 0.45 alpha, so it is fainter than the 0.65 body text inside the
            // card.
            Text("不替代服务", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        FsFoundationStatusCard(
            compact = true,
            showGate = true,
        ) {
            // Explains the foundation layer and shows the current start gate for the sleep foundation.
            Text(
                "基础是服务过程的第一层：它决定疾病特异服务的启动顺序与上调条件，不替代预约、到店、服务与随访流程；基础任务与睡眠路径任务共享执行记录，不重复打卡。当前启动条件：${SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status).label}。",
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                color = FsTheme.colors.inkA(0.65f)
            )
            // With at most three items per row, all three chips can share one row when the width
            // allows. On narrow screens they wrap, and the 8 dp vertical spacing separates the
            // rows.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                maxItemsInEachRow = 3
            ) {
                // This route is built through R.planRoute, while the other two chips pass literal
                // paths.
                FsChip(text = "基础与协调", tone = FsTone.Jade, onClick = { onOpen(R.planRoute("coordination")) }, filled = true)
                FsChip(text = "慢病目录", tone = FsTone.Jade, onClick = { onOpen("app/conditions") }, filled = true)
                FsChip(text = "基线建立", tone = FsTone.Jade, onClick = { onOpen("app/baseline") }, filled = true)
            }
        }
    }
}
