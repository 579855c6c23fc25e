/*
 * Renders a Compose card of recent nights' sleep with a "reached X/7" chip, plus a row that opens
 * the system calendar to add a reminder. The caller passes one triple per night (label, minutes or
 * null, reached flag) and a precomputed reached count; this code does not derive one from the
 * other. Each night's cell colour and status word are chosen from the reached flag first and the
 * null check second. The reminder builds an ACTION_INSERT calendar intent and falls back to a
 * toast when no activity can take it.
 */
package com.vellenex.app.ui.health

import android.content.Intent
import android.provider.CalendarContract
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import java.util.Calendar
import java.util.Locale

/**
 * 最近 7 晚的睡眠采集卡：一排等宽小格展示每晚时长（h）与达标状态；
 * “达标 X/7 晚”徽标；末行可把今晚补采提醒加到日历。
 */
@Composable
internal fun DataHubSleepSection(
    nights: List<Triple<String, Double?, Boolean>>,
    reachedNights: Int,
) {
    val context = LocalContext.current
    val showToast = LocalFsToast.current
    // The chip turns Jade at five or more reached nights and stays Gold below that, so 4 gives
    // Gold and 5 gives Jade.
    FsSectionCard(
        title = "近 7 晚睡眠采集",
        trailing = {
            FsStatusChip(
                text = "达标 $reachedNights/7 晚",
                tone = if (reachedNights >= 5) FsTone.Jade else FsTone.Gold,
            )
        },
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each column gets weight 1f, so the cells split the row width evenly whatever the
            // list length; with 7 nights and 4.dp gaps, six gaps are subtracted first.
            nights.forEach { (label, totalMin, reached) ->
                Column(
                    Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        label,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                    Spacer(Modifier.height(4.dp))
                    // The reached flag wins over the null check, so a night flagged reached but
                    // with null minutes still gets brandSoft; only unreached nights reach the null
                    // test.
                    val tone = when {
                        reached -> FsTheme.colors.brandSoft // 达标
                        totalMin == null -> FsTheme.colors.inkA(0.05f) // 缺测
                        else -> FsTheme.colors.goldSoft // 不足
                    }
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .background(tone)
                            .padding(vertical = 4.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Minutes are shown as hours to one decimal, so 390.0 becomes "6.5h";
                        // Locale.CHINA fixes the decimal point as a dot. Null shows a dash
                        // instead.
                        Text(
                            totalMin?.let { "%.1fh".format(Locale.CHINA, it / 60.0) } ?: "—",
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.inkA(0.8f),
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    // Uses the same check order as the cell colour above, so the word and the
                    // colour always agree.
                    Text(
                        when {
                            reached -> "达标"
                            totalMin == null -> "暂无数据"
                            else -> "不足"
                        },
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                }
            }
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        Text(
            "只统计睡眠汇总记录；不足 6 小时的夜晚只标原因，不补 0，也不推断睡眠结论。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        // checkNotNull throws IllegalStateException during composition if the catalog returns null
        // for MetricKey.Sleep.
        MetricReferenceBody(checkNotNull(MetricReferenceCatalog.of(MetricKey.Sleep)))
        Text(
            "本卡「达标」按 ≥6 小时统计，与上方 7–9 小时建议区间分开理解。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        // —— 今晚补采 ——
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.brandSoft)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    "今晚补采",
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                Text(
                    "佩戴满 6 小时可形成完整睡眠结论；当前 $reachedNights/7 晚达标。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            Spacer(Modifier.width(8.dp))
            // The remember keys include reachedNights, so the lambda is rebuilt when the count
            // changes and the event description quotes the current value rather than a stale one.
            val addToCalendar = remember(context, reachedNights, showToast) {
                {
                    // 今晚 22:30 开始；若已过则顺延到明天
                    val begin = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, 22)
                        set(Calendar.MINUTE, 30)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                        // If 22:30 today is at or before now, the start moves a day ahead; tapping
                        // at 23:10 schedules tomorrow at 22:30, while tapping at 21:00 keeps
                        // today.
                        if (timeInMillis <= System.currentTimeMillis()) {
                            add(Calendar.DAY_OF_YEAR, 1)
                        }
                    }.timeInMillis
                    // runCatching covers startActivity failing, such as ActivityNotFoundException
                    // when no app handles the insert intent; isSuccess is then false and the toast
                    // below is shown.
                    val inserted = runCatching {
                        context.startActivity(
                            Intent(Intent.ACTION_INSERT).apply {
                                data = CalendarContract.Events.CONTENT_URI
                                putExtra(CalendarContract.Events.TITLE, "今晚佩戴设备补采")
                                putExtra(
                                    CalendarContract.Events.DESCRIPTION,
                                    "佩戴满 6 小时可形成完整睡眠结论；当前 $reachedNights/7 晚达标。",
                                )
                                putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                                // The end time is 30 minutes after the start (30 × 60,000 =
                                // 1,800,000 ms).
                                putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + 30 * 60_000L)
                            },
                        )
                    }.isSuccess
                    if (!inserted) showToast("未找到日历应用，无法创建提醒")
                }
            }
            // clickable sits before padding, so the whole rounded area, padding included, responds
            // to taps.
            Box(
                Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.brand)
                    .clickable(onClick = addToCalendar)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) { Text("加到日历", style = FsTheme.type.captionXs, color = Color.White) }
        }
    }
}
