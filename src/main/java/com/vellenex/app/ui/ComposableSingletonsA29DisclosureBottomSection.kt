/*
 * Renders a muted intro caption, then three bordered cards inside a Column, built from a fixed
 * list of triples. Each triple fills one card: the first element becomes a bold label, the second
 * an info-toned status chip at the end of the row, and the third a muted description underneath.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

// Content of the disclosure section: the intro line and one card per start strategy.
internal val disclosureSectionLambda: @Composable ColumnScope.() -> Unit = {
    Text(
      modifier = Modifier.padding(top = 8.dp),
      text = "套餐各包含项按类型适用三种启动策略，均在购买前披露；各包含项独立启动，互不等待，满足条件后分别生效。",
      style = FsTheme.type.captionXs,
      color = FsTheme.colors.inkA(0.45f),
    )
    val groups = listOf(
        Triple("付款后可启动", "商品类包含项", "子订单付款完成后即安排出库/交付。"),
        Triple("用户准备完成后启动", "五法任务包等行动类包含项", "用户确认资料与准备条件后生成执行任务。"),
        Triple("预约机构条件满足后启动", "服务与医疗引用类包含项", "机构排班 / 资质条件满足并预约成功后启动。"),
    )
    groups.forEach { group ->
      val timingLabel = group.first
      // Reading component2 and component3 is the same as reading second and third, so the triple
      // order is the contract: swapping fields would put the description in the chip.
      val tag = group.component2()
      val desc = group.component3()
      // Clip and border use the same shape, chip radius plus 4 dp, so the 60% paper fill stays
      // inside the hairline outline; padding comes last, so it spaces the content inside the card
      // rather than adding outer margin.
      Column(
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .background(color = FsTheme.colors.paper
                .copy(alpha = 0.6f))
            .border(width = 1.dp, color = FsTheme.colors.hairline,
                shape = RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .padding(all = FsTheme.space.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        Row(modifier = Modifier, verticalAlignment = Alignment.CenterVertically) {
          // Weight 1f gives the label all the width left after the chip is measured, which keeps
          // the chip at the right edge even when a label is long.
          Text(
            modifier = Modifier.weight(1f),
            text = timingLabel,
            style = FsTheme.type.captionXs,
            fontWeight = FontWeight.SemiBold,
            color = FsTheme.colors.ink,
          )
          FsStatusChip(
            text = tag,
            tone = FsTone.Info,
          )
        }
        // The 4 dp top gap separates the description from the label row; it reuses the intro's
        // caption style and 45% ink alpha so both read as secondary text.
        Text(
          modifier = Modifier.padding(top = 4.dp),
          text = desc,
          style = FsTheme.type.captionXs,
          color = FsTheme.colors.inkA(0.45f),
        )
      }
    }
  }
