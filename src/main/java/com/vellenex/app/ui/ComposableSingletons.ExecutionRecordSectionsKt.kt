/*
 * Holds one fixed composable lambda that runs inside a column and lists three notes about how
 * execution evidence is recorded. Each note is a triple of text, icon and tint colour. The loop
 * unpacks each triple and lays it out as a top-aligned row: icon, then a gap, then text.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$ExecutionRecordSectionsKt` {
  internal val `lambda$986316183`: @Composable ColumnScope.() -> Unit = {
      val items: List<Triple<String, ImageVector, Color>> = listOf(
          Triple(
              "设备步数不能直接证明指定运动完成；佩戴数据不能证明已服药。",
              Icons.Default.Phone,
              FsTheme.colors.info
          ),
          Triple(
              "自报、设备观察、人员记录分开标注，互不替代。",
              Icons.Default.Person,
              FsTheme.colors.brand
          ),
          Triple(
              "补记保留真实发生时间与提交时间，并带「补记」标志。",
              Icons.Default.Refresh,
              FsTheme.colors.gold
          )
      )
      for (item: Triple<String, ImageVector, Color> in items) {
        // The three parts are read by position, so the order text, icon, tint must match how the
        // list above builds each triple.
        val text: String = item.component1()
        val icon: ImageVector = item.component2()
        val tint: Color = item.component3()
        Row(Modifier.padding(0.dp, 4.dp),
            Arrangement.Start,
            Alignment.Top
        ) {
          // With no content description the icon is decorative. The 2 dp top padding inside its 16
          // dp box lowers it toward the first line of text.
          Icon(icon, null,
              Modifier.size(16.dp).padding(0.dp, 2.dp, 0.dp), tint)
          Spacer(Modifier.width(8.dp))
          // The text fills the width left in the row, so long notes wrap beside the icon. It uses
          // 65% ink opacity, darker than the 45% captions.
          Text(
              text = text,
              color = FsTheme.colors.inkA(0.65f),
              style = FsTheme.type.captionXs
          )
        }
      }
  }
}
