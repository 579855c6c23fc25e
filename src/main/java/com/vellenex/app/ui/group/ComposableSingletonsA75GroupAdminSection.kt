/*
 * Composable lambdas stored as top-level values build the group admin view: two 16dp brand-tinted
 * icons and two sections that must be called inside a Column. The report section reads
 * MockGroup.report, lays its entries out two per row through A75ReportCell and ends with a caption
 * stating the summary's limits. The info section puts an info icon beside two captions on admin
 * data visibility and on logging of invites, deactivations and exports. Nothing here holds state.
 */
package com.vellenex.app.ui.group

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.mock.MockGroup

internal val `groupAdminPersonIcon`: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Default.Person,
    contentDescription = null,
    modifier = Modifier.size(16.dp),
    tint = FsTheme.colors.brand,
  )
}

/**
 * With five report entries, chunked(2) gives rows of 2, 2 and 1 cells, so only the last row gets a
 * spacer. An empty report draws no rows, only the caption.
 */
internal val `groupAdminReportSection`: @Composable ColumnScope.() -> Unit = {
  // Two report cells per row; a lone cell is padded with a spacer of equal weight.
  val rows = MockGroup.report.chunked(2)
  for (row in rows) {
    Row(
      modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
      horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
      verticalAlignment = Alignment.Top,
    ) {
      for (s in row) {
        // Each cell and the spacer take weight 1f, so after the sm gaps are taken out a row splits
        // its width evenly and a lone cell keeps half the width.
        A75ReportCell(slice = s, modifier = Modifier.weight(1f))
      }
      if (row.size == 1) {
        Spacer(Modifier.weight(1f))
      }
    }
  }
  Text(
    text = "汇总仅用于集团健康项目管理，不用于个人考核；不展示排名、个人明细或可反推个人的切片。",
    modifier = Modifier.padding(top = 4.dp),
    color = FsTheme.colors.inkA(0.45f),
    style = FsTheme.type.captionXs,
  )
}

internal val `groupAdminDateRangeIcon`: @Composable () -> Unit = {
  Icon(
    imageVector = Icons.Default.DateRange,
    contentDescription = null,
    modifier = Modifier.size(16.dp),
    tint = FsTheme.colors.brand,
  )
}

internal val `groupAdminInfoSection`: @Composable ColumnScope.() -> Unit = {
  Row(
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Top,
  ) {
    // The 2dp top padding sits inside the 16dp size, which nudges the glyph down to line up with
    // the first caption line under Alignment.Top.
    Icon(
      imageVector = Icons.Default.Info,
      contentDescription = null,
      modifier = Modifier.size(16.dp).padding(top = 2.dp),
      tint = FsTheme.colors.info,
    )
    Column(
      verticalArrangement = Arrangement.spacedBy(4.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Text(
        text = "管理员视图不含任何成员个人健康数据。成员健康指标、病历、处方与设备原始数据仅本人可见；集团仅看本页汇总。",
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
      )
      Text(
        text = "邀请/停用/导出申请均记录；导出需平台审批。",
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs,
      )
    }
  }
}
