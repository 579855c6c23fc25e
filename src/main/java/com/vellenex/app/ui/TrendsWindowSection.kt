/*
 * Draws one card of the trends screen with three stacked parts: a header row counting the days
 * with data in the chosen window, a row of segmented tabs for picking the window, and a note about
 * method breaks. It keeps no state of its own. The selected key comes in as winKey, and taps are
 * handed out through onSelect, so the caller has to update winKey for the chosen tab to change.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

// 展示当前窗口有数据的天数,以及时间窗切换按钮组。
@Composable
internal fun TrendsWindowSection(
    dataDays: Int,
    winKey: String,
    totalDays: Int,
    onSelect: (String) -> Unit,
) {
    FsSectionCard {
        // 窗口覆盖天数
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The null contentDescription marks the icon as decorative, so accessibility services
            // skip it.
            Icon(
                imageVector = Icons.Default.DateRange,
                contentDescription = null,
                modifier = Modifier
                    .width(16.dp)
                    .height(14.dp),
                tint = FsTheme.colors.brand,
            )
            Spacer(modifier = Modifier.width(8.dp))
            // Inside the Row, weight(1f) lets the label fill the leftover width, which pushes the
            // status chip to the right end.
            Text(
                text = "观察期",
                modifier = Modifier.weight(1f),
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // For example, dataDays 3 and totalDays 7 read "有数据 3/7 天" in Jade, while 0 days falls
            // back to Neutral.
            FsStatusChip(
                label = "有数据 $dataDays/$totalDays 天",
                tone = if (dataDays > 0) FsTone.Jade else FsTone.Neutral,
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // 分段时间窗切换按钮
        val tabs = TrendWin.entries.map { it.key to it.label }
        // The tabs are (key, label) pairs in TrendWin declaration order, and winKey is passed as
        // the selected value, so it should be one of those keys.
        FsSegmentedTabs(tabs = tabs, selected = winKey, onSelect = onSelect)

        Spacer(modifier = Modifier.height(8.dp))

        // 算法版本提示
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The row aligns to Top, so when the note wraps onto several lines the icon stays
            // level with its first line.
            Icon(
                imageVector = Icons.Default.Info,
                contentDescription = null,
                modifier = Modifier
                    .width(12.dp)
                    .height(12.dp),
                tint = FsTheme.colors.inkA(0.45f),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "算法版本未提交；设备/算法变更形成方法断点，前后不做直接比较。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}
