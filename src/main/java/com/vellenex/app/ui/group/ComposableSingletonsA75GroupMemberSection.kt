/*
 * A check icon and a privacy notice for group members are stored as composable lambdas. The notice
 * puts a goldDeep lock icon beside three 0.65-alpha captions: what group admins can and cannot
 * see, that summary slices with fewer than 10 people are hidden, and that joining shares no health
 * data. Its ColumnScope receiver means it can only be invoked from a Column's content. All content
 * is fixed text, and no data is read.
 */
package com.vellenex.app.ui.group

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

internal val `groupMemberCheckIcon`: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Default.CheckCircle,
    contentDescription = null,
    modifier = Modifier.size(16.dp),
    tint = FsTheme.colors.brand,
  )
}

internal val `groupMemberPrivacySection`: @Composable ColumnScope.() -> Unit = {
  Row(
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Top,
  ) {
    Icon(
      imageVector = Icons.Default.Lock,
      contentDescription = null,
      modifier = Modifier.size(16.dp).padding(top = 2.dp),
      tint = FsTheme.colors.goldDeep,
    )
    Column(
      verticalArrangement = Arrangement.spacedBy(4.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = "集团不会看到你的个人健康数据。集团管理员仅能查看开通率、使用率等汇总指标，不能查看睡眠、心率、心电、病历、处方或设备原始数据。",
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
      )
      // This caption only states the 10-person rule; nothing in this section filters slices.
      Text(
        text = "汇总切片记录少于 10 人时不展示，避免反推个人。",
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
      )
      Text(
        text = "加入集团不自动共享健康数据；是否使用个人健康功能由你自行决定。",
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
      )
    }
  }
}
