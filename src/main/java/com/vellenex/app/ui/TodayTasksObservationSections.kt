/*
 * Builds three parts of the today-tasks screen from values the caller passes in; none of them
 * holds state. The observation card sets device metrics beside local check-in counts in two equal
 * columns. The reminder card explains the reminder rules. Its button hands a prefilled calendar
 * event for the next 20:00 to another app, and shows a toast if that fails. The footer row only
 * passes its two clicks on to callbacks from the caller.
 */
package com.vellenex.app.ui

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import java.util.Calendar

/**
 * Shows metricRows in the left column and the four counts in the right column. No values are
 * checked or computed. A metric row with a null value shows an em dash.
 */
@Composable
fun TodayTasksObservationSection(
    devices: List<DeviceRecord>,
    metricRows: List<Pair<String, String?>>,
    done: Int,
    total: Int,
    skipped: Int,
    waiting: Int
) {
    FsSectionCard(
        "次日观察",
        { Icon(Icons.Default.CheckCircle, contentDescription = null, tint = FsTheme.colors.brand) }
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            // Each column takes weight 1f, so the two split the row's width evenly. clip comes
            // before background so the fill follows the same rounded shape as the border.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.brandSoft)
                    .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand)
                    Spacer(Modifier.width(4.dp))
                    Text("设备汇总", color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                }
                Spacer(Modifier.height(8.dp))
                // Only the first BOUND device counts. Its model labels the chip, or its name if
                // model is null. With no bound device the chip says Mock, but metricRows are still
                // listed below it.
                val bound = devices.firstOrNull { it.state == BindState.BOUND }
                FsSourceChip(
                    source = if (bound != null) FsDataSource.Live else FsDataSource.Mock,
                    note = if (bound != null) "来源：设备观察 · ${bound.model ?: bound.name}" else "来源：尚未绑定设备"
                )
                Spacer(Modifier.height(8.dp))
                // Each pair becomes one row. The weighted Spacer pushes the value to the right
                // edge, so labels line up on the left and values on the right.
                metricRows.forEach { (k, v) ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Text(k, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        Spacer(Modifier.weight(1f))
                        Text(v ?: "—", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    }
                }
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(12.dp), tint = FsTheme.colors.goldDeep)
                    Spacer(Modifier.width(4.dp))
                    Text("打卡汇总", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                }
                Spacer(Modifier.height(8.dp))
                // The source here is fixed as Live with a local-records note, whatever the devices
                // list holds.
                FsSourceChip(source = FsDataSource.Live, note = "来源：本机记录")
                Spacer(Modifier.height(8.dp))
                // Three fixed rows are built from the int parameters. For example, done=2,
                // total=4, skipped=1, waiting=0 give "2 / 4", "1 项" and "0 项".
                listOf("必做完成" to "$done / $total", "已跳过" to "$skipped 项", "等待 / 受阻" to "$waiting 项").forEach { (k, v) ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        Text(k, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        Spacer(Modifier.weight(1f))
                        Text(v, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                    }
                }
            }
        }
    }
}

/**
 * The remaining count in the calendar event comes from required minus completed. Nothing else from
 * these parameters is shown.
 */
@Composable
fun TodayTasksReminderSection(required: Int, completed: Int) {
    // Both locals are read during composition so the onClick lambda can still use them when it
    // runs later.
    val toast = LocalFsToast.current
    val context = LocalContext.current
    FsSectionCard(title = "提醒说明") {
        Text(
            "• 通知按优先级合并发送，可在设置中选择提醒时间与静默期。\n" +
                "• 已完成的任务不再催促；等待中的包含项不计为你的不完成情况。\n" +
                "• 今日处方执行：剂量与证据按处方条目记录；医疗条目由机构记录。\n" +
                "• 低负担设计：早间重点 → 日间执行 → 晚间简短反馈。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
        FsButtonGhost(
            text = "在日历中设置今日提醒（20:00）",
            onClick = {
                val r = (required - completed).coerceAtLeast(0)
                val cal = Calendar.getInstance()
                cal.set(Calendar.HOUR_OF_DAY, 20)
                cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                // Already past 20:00 today: schedule for tomorrow
                if (cal.timeInMillis <= System.currentTimeMillis()) cal.add(Calendar.DAY_OF_YEAR, 1)
                runCatching {
                    // runCatching covers building and starting the intent. If no app handles
                    // ACTION_INSERT, startActivity throws, and onFailure shows the toast instead
                    // of crashing.
                    val intent = Intent(Intent.ACTION_INSERT).apply {
                        // Setting the events content URI as data makes this an insert-event
                        // request that calendar apps can pick up.
                        data = CalendarContract.Events.CONTENT_URI
                        putExtra(CalendarContract.Events.TITLE, "今日任务提醒")
                        putExtra(CalendarContract.Events.DESCRIPTION, "剩余必做 $r 项；等待设备/交付的包含项不计为不完成情况。提醒不改任务状态。")
                        putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.timeInMillis)
                        // The event lasts 15 minutes: 15 × 60,000 = 900,000 ms after the begin
                        // time.
                        putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.timeInMillis + 15 * 60_000)
                    }
                    // This only opens another app with the event prefilled. Nothing is written to
                    // the calendar here, and no task state changes.
                    context.startActivity(intent)
                }.onFailure { toast("未找到日历应用，无法创建提醒") }
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Two buttons of equal weight share the row. The primary one opens the execution records and the
 * ghost one opens the weekly review, each through the callback passed in.
 */
@Composable
fun TodayTasksFooterActions(onOpenExecution: () -> Unit, onOpenReview: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
        FsButtonPrimary(text = "查看执行记录", onClick = onOpenExecution, modifier = Modifier.weight(1f))
        FsButtonGhost(text = "周复盘报告", onClick = onOpenReview, modifier = Modifier.weight(1f))
    }
}
