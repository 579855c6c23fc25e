/*
 * Shows a card with the current review cadence and a ghost button that opens a calendar app's
 * event insert screen with a review reminder filled in. The reminder time is computed on the
 * device and passed as the begin and end extras, along with a fixed title and description. The
 * toast callback reports the case where no activity could be started.
 */
package com.vellenex.app.ui

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import java.util.Calendar

@Composable
fun ReviewCadenceSection(cadence: String, context: Context, toast: (String) -> Unit) {
    val colors = FsTheme.colors
    val typography = FsTheme.type
    FsSectionCard("复盘节奏与提醒", null, null) {
        Text(
            text = "当前节奏：$cadence。到期只生成提醒与预约入口，不自动判定达标、不改方案；是否调整仍由你与专业人员确认。",
            color = colors.inkA(0.65f),
            style = typography.captionXs
        )
        FsButtonGhost("在日历中安排复盘（默认 7 天后）", { addReviewReminder(context, toast) }, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Builds the reminder time from the current local time and hands off to whichever app handles the
 * insert intent.
 */
private fun addReviewReminder(context: Context, toast: (String) -> Unit) {
    val calendar = Calendar.getInstance()
    // Moves the time 7 days ahead and then pins it to 20:00:00.000. For example, a call on a
    // Monday at 09:15 gives the next Monday at 20:00. DAY_OF_YEAR rolls over month and year ends.
    calendar.add(Calendar.DAY_OF_YEAR, 7)
    calendar.set(Calendar.HOUR_OF_DAY, 20)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    // Any exception from startActivity is caught here instead of crashing, for example
    // ActivityNotFoundException when no app handles the intent.
    val started = runCatching {
        context.startActivity(Intent(Intent.ACTION_INSERT).apply {
            data = CalendarContract.Events.CONTENT_URI
            putExtra(CalendarContract.Events.TITLE, "方案复盘提醒")
            putExtra(
                CalendarContract.Events.DESCRIPTION,
                "按方案节奏复盘近 7 天执行与数据；复盘不代表自动调整方案。"
            )
            putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendar.timeInMillis)
            // The end time is the begin time plus 30 × 60 × 1000 = 1,800,000 ms, which is a
            // half-hour event.
            putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.timeInMillis + 30L * 60L * 1000L)
        })
    }
    if (started.isFailure) toast("未找到日历应用，无法创建提醒")
}
