package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// 取设备最近同步时间;没有则退回到最新样本的观测时间。
@Composable
fun FsRealSyncStamp() {
    val locator = com.vellenex.app.LocalLocator.current
    val metricState by locator.liveMetrics.byMetric.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    // The newest device sync time wins. Sample observation times are used only when no device has
    // lastSyncAt. Empty lists on both sides give null.
    val latestMillis = devices.mapNotNull { it.lastSyncAt?.toEpochMilli() }.maxOrNull()
        ?: metricState.values.flatten().map { it.observedAtMillis }.maxOrNull()
    val label = latestMillis?.let {
        // The pattern omits the year. It is formatted in the device's default time zone, with a
        // new formatter on every recomposition.
        SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it))
    } ?: "—"
    // Only "中" or "低" is ever produced here, so this stamp shows Gold or Neutral and never Jade.
    val quality = if (latestMillis != null) "中" else "低"
    FsSyncStamp(lastSync = label, quality = quality)
}

// FsContextBar — 页顶的「当前主体 + 最新同步」条。
// 当前主体 = SubjectSession.currentId 对应的档案,找不到时退回 "sub-001"。
@Composable
fun FsContextBar(modifier: Modifier = Modifier) {
    val locator = com.vellenex.app.LocalLocator.current
    val currentId by SubjectSession.currentId.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    val journey by com.vellenex.app.data.journey.JourneyStore.state.collectAsState()
    // If the current id has no profile, "sub-001" is tried. If that is missing too, the name falls
    // back to "本人".
    val profile = SubjectSession.profileOf(currentId) ?: SubjectSession.profileOf("sub-001")
    val name = profile?.name ?: "本人"
    val latestMillis = devices.mapNotNull { it.lastSyncAt?.toEpochMilli() }.maxOrNull()
        ?: metrics.values.flatten().map { it.observedAtMillis }.maxOrNull()
    val stamp = latestMillis?.let {
        SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it))
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(FsTheme.colors.paper)
            .padding(horizontal = FsTheme.space.pageH, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        FsChip(text = "当前主体 · $name", tone = FsTone.Neutral, compact = true)
        Spacer(Modifier.width(FsTheme.space.sm))
        // A null stamp means neither devices nor samples had a time, so a no-record message is
        // shown instead.
        Text(
            text = stamp?.let { "同步 $it" } ?: "尚无同步记录",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        // 样例数据可见性:seeded=true 时提示当前是本机样例种子数据。gold = 注意色。
        if (journey.seeded) {
            Spacer(Modifier.width(FsTheme.space.sm))
            FsChip(text = "本机样例种子", tone = FsTone.Gold, compact = true)
        }
    }
}
