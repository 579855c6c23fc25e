/*
 * Shared building blocks for health observation screens: choosing the bound device that synced
 * most recently, a page shell, and small styled rows and boxes. rememberRealConnected observes the
 * domain's device list, so any screen calling it recomposes when that list changes. ModuleShell
 * always renders optional actions, then tabs, then content, in that order. In embedded mode it
 * emits only those three inside a Column; otherwise it wraps them in FsScaffold with a hero
 * header, nav chrome and bottom navigation. The row and box helpers share captionXs styling and
 * differ mainly in colours, column widths and icons.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsBottomNav
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.LocalLocator
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.Pair

/** Short timestamp format for health readings. */
internal val HEALTH_TS: DateTimeFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm")

/** Formats [i] with [HEALTH_TS] in the system time zone. */
internal fun healthFmtTime(i: Instant): String =
  i.atZone(ZoneId.systemDefault()).format(HEALTH_TS)

/** Whether the device supports capability [code]; false for a null device. */
internal fun DeviceRecord?.healthHasCap(code: String): Boolean =
  this?.capabilities?.any { it.code == code && it.supported } == true

/** Most-recently-synced bound device or null — the real source for health readings. */
@Composable
internal fun rememberRealConnected(): DeviceRecord? {
  // The domain comes from the composition-local locator, so whichever locator is provided higher
  // in the tree decides which device list is observed.
  val domain = LocalLocator.current.domain
  // collectAsState subscribes to the device flow, so this composable and its caller recompose
  // whenever the list changes.
  val devices by domain.devices.collectAsState()
  // Only BOUND devices are candidates, and a null lastSyncAt ranks as Instant.EPOCH, so it loses
  // to any synced device. For example, one device synced at 09:00 and one never synced gives the
  // 09:00 device. An empty or all-unbound list gives null, and on a tie maxByOrNull keeps the
  // first device in list order.
  return devices
    .filter { it.state == BindState.BOUND }
    .maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
}

/** 健康观察模块页壳：[embedded]=true 时只渲染 [actions]+[tabs]+内容，否则渲染完整 FsScaffold（header + 顶部导航）。 */
@Composable
internal fun ModuleShell(
  title: String,
  status: String = "采集中 · 按设备能力测量，结果进入观察案卷",
  eyebrow: String = "观察 · 数据",
  live: Boolean,
  tabs: List<Pair<String, String>>,
  selected: String,
  onSelect: (String) -> Unit,
  onBack: () -> Unit,
  route: String = "app/device-hub",
  onRoute: (String) -> Unit = {},
  actions: (@Composable () -> Unit)? = null,
  embedded: Boolean = false,
  content: @Composable () -> Unit,
) {
  // The embedded branch ignores title, status, eyebrow, live, onBack and route, since no header or
  // navigation is drawn.
  if (embedded) {
    Column(Modifier.fillMaxWidth()) {
      // Actions sit right-aligned above the tabs; a null actions lambda emits no row at all.
      actions?.let { Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.End) { it() } }
      // An empty tab list skips both the tabs and their spacer, so content starts directly under
      // the actions.
      if (tabs.isNotEmpty()) {
        FsSegmentedTabs(tabs = tabs, selected = selected, onSelect = onSelect)
        Spacer(Modifier.height(FsTheme.space.md))
      }
      content()
    }
    // The early return keeps the scaffold branch below from rendering a second copy of the
    // content.
    return
  }
  // Full-page mode: the header's source chip shows Live or Mock from the live flag, and the top
  // bar receives the route and title.
  FsScaffold(
    header = {
      FsHealthHero(
        eyebrow = eyebrow,
        title = title,
        subtitle = status,
        onBack = onBack,
        trailing = {
          FsSourceChip(
            if (live) FsDataSource.Live else FsDataSource.Mock,
            if (live) "设备实测" else "未连接设备",
          )
        },
      )
    },
    topBar = {
      FsNavChrome(
        route = route,
        title = title,
      )
    },
    bottomBar = { FsBottomNav() },
  ) {
    // This body repeats the embedded branch step for step, so any layout change here needs the
    // same change there to keep the two modes alike.
    actions?.let { Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.End) { it() } }
    if (tabs.isNotEmpty()) {
      FsSegmentedTabs(tabs = tabs, selected = selected, onSelect = onSelect)
      Spacer(Modifier.height(FsTheme.space.md))
    }
    content()
  }
}

/** 信息行（label 列 + 值列，顶对齐）。 */
@Composable
internal fun HealthInfoRow(label: String, value: String) {
  Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
    // The fixed 88dp label column keeps values aligned across stacked rows; the value takes the
    // remaining width through weight and wraps inside it.
    Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.width(88.dp))
    Text(value, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(lineHeight = 16.sp), modifier = Modifier.weight(1f))
  }
}

/** 警示行（warn 色 + 警示图标）。 */
@Composable
internal fun HealthWarnLine(text: String) {
  // Clip comes before background so the tinted fill follows the rounded corners; the padding comes
  // after, so it lies inside the fill.
  Row(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(FsTheme.colors.warnSoft.copy(alpha = 0.6f)).padding(horizontal = 12.dp, vertical = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Top,
  ) {
    // The icon has no content description. The 2dp top padding lines it up with the first text
    // line when the text wraps.
    Icon(Icons.Default.Warning, null, tint = FsTheme.colors.warn, modifier = Modifier.size(12.dp).padding(top = 2.dp))
    Text(text, color = FsTheme.colors.warn, style = FsTheme.type.captionXs.copy(lineHeight = 16.sp), modifier = Modifier.weight(1f))
  }
}

/** 信息色行（info 色 + 信息图标）。 */
@Composable
internal fun HealthInfoLine(text: String) {
  // Same layout as HealthWarnLine, but with info colours and a 0.7 background alpha instead of
  // 0.6.
  Row(
    Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(FsTheme.colors.infoSoft.copy(alpha = 0.7f)).padding(horizontal = 12.dp, vertical = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.Top,
  ) {
    Icon(Icons.Default.Info, null, tint = FsTheme.colors.info, modifier = Modifier.size(12.dp).padding(top = 2.dp))
    Text(text, color = FsTheme.colors.info, style = FsTheme.type.captionXs.copy(lineHeight = 16.sp), modifier = Modifier.weight(1f))
  }
}

/** 流程阶段行（阶段名列 + 描述）。 */
@Composable
internal fun StageRow(name: String, desc: String) {
  // The stage-name column is 56dp, narrower than HealthInfoRow's 88dp label column, so the two row
  // types do not align with each other.
  Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.Top) {
    Text(name, color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), modifier = Modifier.width(56.dp))
    Text(desc, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(lineHeight = 16.sp), modifier = Modifier.weight(1f))
  }
}

/** 统计盒（标签 + 数值，居中）。 */
@Composable
internal fun HealthStatBox(label: String, value: String, modifier: Modifier = Modifier) {
  // The caller's modifier is applied first, so a weight or width it passes sizes the box before
  // clipping and background. Only vertical padding is added, so the width comes entirely from the
  // caller.
  Column(
    modifier.clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.cardAlt).padding(vertical = 10.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    Text(value, color = FsTheme.colors.inkA(0.85f), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), modifier = Modifier.padding(top = 2.dp))
  }
}
