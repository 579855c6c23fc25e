/*
 * Renders a card listing the reasons a task can end up undone or badly recorded, and sends each
 * reason to its own screen. The composable walks the DIVERSIONS table in order and styles each row
 * by its key. On a tap it passes the route that diversionRoute returns for that key to the
 * onNavigateModule callback. The key strings tie the table, the icon choice, the colour choice and
 * the routing together, so a new key needs matching branches or it falls back to the defaults.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/**
 * Maps a diversion key to the route string handed to the caller. Only not_done gets its route from
 * R.planRoute(); the others are fixed strings. Any key not listed, including discomfort, lands in
 * the else branch, so a misspelt key opens the clinical safety route instead of failing.
 */
private fun diversionRoute(key: String): String = when (key) {
    "not_done" -> R.planRoute()
    "device_unavailable" -> "app/device-hub"
    "invalid_record", "done_unrecorded" -> "app/tasks"
    "blocked_by_delivery" -> "app/support"
    else -> "app/clinical/safety" // discomfort
}

/** 未完成 / 记录异常的分流入口。 */
@Composable
fun ExecutionDiversionSection(onNavigateModule: (String) -> Unit) {
    FsSectionCard("未完成与记录异常的分流处理") {
        Row(verticalAlignment = Alignment.Top, modifier = Modifier.padding(bottom = 8.dp)) {
            Icon(Icons.Default.Info, null, Modifier.size(12.dp).padding(top = 2.dp), tint = FsTheme.colors.brand)
            Spacer(Modifier.width(8.dp))
            Text(
                "不把所有不理想结果都归为你的「坚持问题」——不同原因走不同路径。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        }
        DIVERSIONS.forEach { (key, info, chip) ->
            val (title, desc) = info
            // Both record-related keys get the gold pair as background and tint. Every other key,
            // including unknown ones, gets the brand pair.
            val (iconBg, iconFg) = when (key) {
                "done_unrecorded", "invalid_record" -> FsTheme.colors.goldSoft to FsTheme.colors.goldDeep
                else -> FsTheme.colors.brandSoft to FsTheme.colors.brand
            }
            // Clipping before clickable keeps the press ripple inside the rounded corners. Padding
            // after clickable puts the 8dp vertical margin inside the tap area.
            Row(
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                    .clickable { onNavigateModule(diversionRoute(key)) }.padding(vertical = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)).background(iconBg),
                    contentAlignment = Alignment.Center,
                ) {
                    // not_done and blocked_by_delivery have no branch here, so they share the Info
                    // icon with any unknown key.
                    val ic = when (key) {
                        "device_unavailable" -> Icons.Default.Phone
                        "invalid_record" -> Icons.Default.Refresh
                        "done_unrecorded" -> Icons.Default.CheckCircle
                        "discomfort" -> Icons.Default.Star
                        else -> Icons.Default.Info
                    }
                    Icon(ic, null, Modifier.size(16.dp), tint = iconFg)
                }
                Spacer(Modifier.width(8.dp))
                // Weight 1f lets the text column take the leftover width, which keeps the trailing
                // action label at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                        Spacer(Modifier.width(8.dp))
                        FsChip(chip, tone = FsTone.Jade, small = true)
                    }
                    Text(desc, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
                Text("去处理 ›", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.brand)
            }
        }
        Spacer(Modifier.height(8.dp))
        FsNoticeBar("「做了未记录」引导补记、「记录无效」说明原因并重录；今日任务页的未完成原因会按同一套分流对应。", FsTone.Neutral)
    }
}

/**
 * Each entry is the key, then the title paired with the description, then the chip label; the
 * destructuring in the loop relies on this shape. List order is the on-screen order. Keys must
 * match the strings in diversionRoute and in the two when blocks.
 */
private val DIVERSIONS = listOf(
    Triple("not_done", "未完成 / 没时间做" to "时间负担大时给出任务简化草案，理解困难时补充指导。", "指导简化"),
    Triple("done_unrecorded", "做了但未记录" to "实际执行了却漏记 → 引导补记：保留真实发生时间与提交时间，并带「补记」标志。", "引导补记"),
    Triple("invalid_record", "记录无效" to "误触、重复或设备异常时段产生的记录 → 说明无效原因，支持重录并记录。", "说明并重录"),
    Triple("device_unavailable", "设备不可用 / 数据缺失" to "设备故障或没电导致的空缺不记为你的问题，先恢复采集。", "补采或转人工"),
    Triple("blocked_by_delivery", "物品未到 / 物流受阻" to "交付受阻转入客服处理服务与补偿，不记入不完成情况。", "客服处理"),
    Triple("discomfort", "执行中出现不适" to "不适进入相应专业处理入口，由专业人员跟进。", "专业处理"),
)
