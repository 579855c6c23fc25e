/*
 * Shows a card with this session's measurement results, then a button that opens the full archive
 * for the current metric. The card is drawn only when history has entries. Each result becomes one
 * row: icon, name, value with unit, an optional low-confidence badge and the time string. The
 * button is drawn in every case and passes the metric's code to the caller's callback.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec

/** "本次登录 + 历史"小节。 */
@Composable
internal fun MeasureHistorySection(
  history: List<MeasureResult>,
  metric: MetricKey,
  spec: MetricSpec?,
  onOpenMetricArchive: (String) -> Unit,
 ) {
  // Empty history skips the whole card, but the archive button below still appears.
  if (history.isNotEmpty()) {
   FsSectionCard(
    "本次登录记录测量记录",
    {
     Icon(
      imageVector = Icons.Default.CheckCircle,
      contentDescription = null,
      modifier = Modifier.size(14.dp),
      tint = FsTheme.colors.brand,
     )
    },
   ) {
    // Rows follow the list's order, and duplicate entries are drawn twice.
    history.forEach { h ->
     Row(
      modifier = Modifier
       .fillMaxWidth()
       .padding(vertical = 8.dp),
      verticalAlignment = Alignment.CenterVertically,
      horizontalArrangement = Arrangement.spacedBy(8.dp),
     ) {
      Icon(
       imageVector = Icons.Default.CheckCircle,
       contentDescription = null,
       modifier = Modifier.size(12.dp),
       tint = FsTheme.colors.brand,
      )
      // The fixed 64dp width keeps the values lined up in one column across rows.
      Text(
       text = h.name,
       modifier = Modifier.width(64.dp),
       style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
       color = FsTheme.colors.inkA(0.80f),
      )
      // weight(1f) gives the value the leftover space, which pushes the badge and time to the
      // row's end.
      Text(
       text = "${h.value} ${h.unit}",
       modifier = Modifier.weight(1f),
       style = FsTheme.type.captionXs,
       color = FsTheme.colors.inkA(0.80f),
      )
      // The badge appears only when lowConfidence is true, and that field defaults to false.
      if (h.lowConfidence) {
       Text(
        text = "可信度低",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.goldDeep,
       )
      }
      Text(
       text = h.at,
       style = FsTheme.type.captionXs,
       color = FsTheme.colors.inkA(0.45f),
      )
     }
    }
   }
  }

  // A null spec leaves the metric name blank in the label, but the click still sends metric.code.
  FsButtonGhost(
   label = "查看 ${spec?.name.orEmpty()} 全部历史",
   onClick = { onOpenMetricArchive(metric.code) },
   modifier = Modifier.fillMaxWidth(),
  )
 }
