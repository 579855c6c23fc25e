/*
 * Builds a demo-readiness screen: it collects device, selected-device, live-metric, journey,
 * subject and demo-state flows, derives a checklist of on-site conditions, and renders it above
 * the theory, script, tour and closing sections. The checklist is recomputed from the collected
 * values on every recomposition, and the header counts items whose tone is not Jade. The editable
 * theory scripts live in local state and are written back to DemoState on every edit. Export hands
 * the text to a create-document launcher through exportBody. On entry the demo panel is closed,
 * and at most one reconnect is attempted when no device is bound.
 */
package com.vellenex.app.ui.demo

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.demo.DemoState
import com.vellenex.app.core.demo.FsMockState
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.BindState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets

@Composable
fun InvestorDemoScreen(
    onBack: () -> Unit,
    onOpenRoute: (String) -> Unit,
) {
    val locator = LocalLocator.current
    val context = LocalContext.current
    val toast = LocalFsToast.current
    val devices by locator.domain.devices.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    val liveMetrics by locator.liveMetrics.byMetric.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()
    val demoState by DemoState.state.collectAsState()
    val theoryNav by DemoState.theoryNav.collectAsState()

    // Seeded once from DemoState.scriptText for each THEORY_STOPS entry, with that stop's talk as
    // the third argument; with no remember keys it is not reloaded, so it changes only through the
    // edit and reset callbacks below.
    var theoryScripts by remember {
        mutableStateOf(
            THEORY_STOPS.mapIndexed { index, stop ->
                DemoState.scriptText("theory", index, stop.talk)
            }
        )
    }
    // Carries the script text from the export callback to the launcher result, because the
    // launcher only takes a file name.
    var exportBody by remember { mutableStateOf<String?>(null) }
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("text/plain"),
    ) { uri ->
        val body = exportBody
        // Cleared before the uri check, so a cancelled export (null uri) does not leave text
        // behind for a later result.
        exportBody = null
        if (uri != null && body != null) {
            runCatching {
                // A null stream from openOutputStream is turned into an exception by error(), so
                // it reaches onFailure just like a failure while writing.
                context.contentResolver.openOutputStream(uri)?.use { stream ->
                    stream.write(body.toByteArray(Charsets.UTF_8))
                } ?: error("无法写入文件")
            }.onSuccess { toast("口播稿已导出") }
                .onFailure { toast("导出失败：${it.message ?: "无法写入文件"}") }
        }
    }

    // DISCONNECTED devices count as bound here, but only BOUND ones count as connected; one BOUND
    // plus one DISCONNECTED gives 1 online out of 2.
    val boundDevices = devices.filter {
        it.state == BindState.BOUND || it.state == BindState.DISCONNECTED
    }
    val connectedCount = devices.filter { it.state == BindState.BOUND }.size
    // Totals the samples across every metric list, so an empty map yields 0.
    val sampleCount = liveMetrics.values.sumOf { it.size }
    // Uses the newest device lastSyncAt and falls back to the newest live-sample time only when no
    // device has one; it is null when both are missing.
    val lastSyncAt = devices.mapNotNull { it.lastSyncAt?.toEpochMilli() }.maxOrNull()
        ?: liveMetrics.values.flatten().maxOfOrNull { it.observedAtMillis }
    val lastSyncLabel = lastSyncAt?.let {
        SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(it))
    }
    val lastSleepAt = liveMetrics["sleep_summary"]?.maxOfOrNull { it.observedAtMillis }
    // The window is 36 × 3,600,000 = 129,600,000 ms, so a sleep sample 30 hours old counts as
    // ready and one 37 hours old does not; no sample means not ready.
    val sleepReady = lastSleepAt != null &&
        System.currentTimeMillis() - lastSleepAt <= 36 * 60 * 60 * 1_000L
    // Only active instances of the current subject count, and today's tasks are those belonging to
    // these instance ids whose scheduledDate equals todayIso().
    val myInstances = journey.instances.filter {
        it.subjectId == subjectId && it.status == "active"
    }
    val myInstanceIds = myInstances.map { it.id }.toSet()
    val todayTasks = journey.tasks.filter {
        it.packageInstanceId in myInstanceIds && it.scheduledDate == todayIso()
    }
    val doneToday = todayTasks.count { it.status == TaskStatus.Done }

    // Keyed on Unit, so the panel is closed once each time the screen enters composition.
    LaunchedEffect(Unit) {
        DemoState.setPanelOpen(false)
    }

    // Kept in remember so the effect below, which restarts on every devices change, makes at most
    // one attempt per screen entry.
    var autoReconnectTried by remember { mutableStateOf(false) }
    // Try a single reconnect when devices exist but none is connected, preferring a V80.
    LaunchedEffect(devices) {
        // An empty list returns without setting the flag, so a list that arrives later can still
        // trigger the attempt.
        if (autoReconnectTried || devices.isEmpty()) return@LaunchedEffect
        if (devices.none { it.state == BindState.BOUND }) {
            autoReconnectTried = true
            // A DISCONNECTED V80 is chosen first. Only when none matches does the first
            // DISCONNECTED device become the fallback.
            val preferred = devices.firstOrNull {
                it.state == BindState.DISCONNECTED && it.name.contains("V80", ignoreCase = true)
            }
                ?: devices.firstOrNull { it.state == BindState.DISCONNECTED }
            // The flag is already set at this point, so if no device is DISCONNECTED no reconnect
            // happens and none is retried.
            preferred?.let { locator.domain.reconnect(it.mac) }
        }
    }

    // Always yields five items, in this order: device, records, sleep, service, demo state.
    val readyItems = buildList {
        if (boundDevices.isEmpty()) {
            add(ReadyItem("设备", "未绑定", FsTone.Risk, "先绑定 V80 / TK20 / BH3，至少一台在线"))
        } else {
            val names = boundDevices.map { it.name }.distinct().joinToString(" · ")
            // Gold means devices are bound but none is currently connected.
            val tone = if (connectedCount > 0) FsTone.Jade else FsTone.Gold
            add(
                ReadyItem(
                    "设备",
                    names,
                    tone,
                    "在线 $connectedCount 台 / 共 ${boundDevices.size} 台 · 只让一台处于连接态",
                )
            )
        }
        if (sampleCount > 0) {
            add(
                ReadyItem(
                    "记录",
                    "$sampleCount 条 · 最近 ${lastSyncLabel ?: "—"}",
                    FsTone.Jade,
                    "本机真实记录",
                )
            )
        } else {
            add(ReadyItem("记录", "暂无本机记录", FsTone.Gold, "先做一次测量或同步"))
        }
        add(
            if (sleepReady) {
                // The `!!` cannot fail here, because sleepReady is true only when lastSleepAt is
                // non-null.
                val sleepLabel = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
                    .format(Date(lastSleepAt!!))
                ReadyItem("睡眠", "已同步 $sleepLabel", FsTone.Jade, "首页不会出现空态")
            } else {
                ReadyItem("睡眠", "暂无数据 / 超过 36 小时", FsTone.Gold, "今晚佩戴，明早同步后再演")
            }
        )
        // The hint text depends on whether any of today's tasks are done yet.
        if (myInstances.isNotEmpty()) {
            add(
                ReadyItem(
                    "服务",
                    "套餐 ${myInstances.size} 个 · 今日必做 $doneToday/${todayTasks.size}",
                    FsTone.Jade,
                    if (doneToday == 0) "建议先完成 1–2 项，进度环不为 0" else "订单 / 权益 / 任务可逐级查看",
                )
            )
        } else {
            add(ReadyItem("服务", "未预跑下单", FsTone.Gold, "先走一遍：选目标 → 下单 → 生效"))
        }
        add(
            if (demoState == FsMockState.Ok) {
                ReadyItem("演示态", "正常", FsTone.Jade, "不会出现空态 / 错误页遮罩")
            } else {
                ReadyItem("演示态", demoState.label, FsTone.Gold, "点右上角「▶ 演示」切回正常")
            }
        )
    }
    // Items that are not yet in the ready (jade) state.
    val notReadyCount = readyItems.count { it.tone != FsTone.Jade }

    // Uses the explicit selection first, then the first bound device whose name contains V80, then
    // the first bound device.
    val focusMac = selectedMac
        ?: boundDevices.find { it.name.contains("V80", ignoreCase = true) }?.mac
        ?: boundDevices.firstOrNull()?.mac
    // Can be null when the selected mac is not among the bound devices; routeTitle then falls back
    // to the generic label.
    val focusDevice = boundDevices.firstOrNull { it.mac == focusMac }
    val routeTitle = focusDevice?.name ?: "当前设备"

    FsScaffold(
        topBar = {
            FsHeroCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(FsTheme.colors.onBrandText.copy(alpha = 0.045f))
                            .clickable { onBack() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = "返回",
                            modifier = Modifier.size(19.dp),
                            tint = FsTheme.colors.onBrandText.copy(alpha = 0.7f),
                        )
                    }
                    Spacer(Modifier.width(FsTheme.space.sm))
                    Text(
                        "内部演示 · 10 分钟主线 8 站 · 理论四象 5 站",
                        color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                        style = FsTheme.type.captionXs,
                    )
                }
                // Both the headline text and its colour switch on whether every item is Jade.
                Text(
                    if (notReadyCount == 0) "可以开演" else "还差 $notReadyCount 项现场条件",
                    color = if (notReadyCount == 0) FsTheme.colors.gold else FsTheme.colors.onBrandText,
                    style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                )
                Text(
                    "开场一句话：我们不是卖戒指 / 手链，而是把连续体征变成一份可交付、可追责的稳态重建服务。",
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.75f),
                    style = FsTheme.type.bodySm,
                )
            }
        },
        actions = {},
    ) {
        InvestorDemoReadySection(
            readyItems,
            demoState,
            connectedCount,
            focusMac,
            routeTitle,
            { locator.domain.reconnect(it) },
            { onOpenRoute("app/devices") },
        )
        InvestorDemoTheorySection(theoryNav, theoryScripts, onOpenRoute)
        InvestorDemoScriptSection(
            theoryScripts,
            { index, v ->
                val next = theoryScripts.toMutableList()
                next[index] = v
                theoryScripts = next
                // Persists the edit under the "theory" key, so later reads of DemoState.scriptText
                // see it.
                DemoState.setScriptText("theory", index, v)
            },
            {
                // Clears the stored scripts for every stop, then restores the local list to the
                // default talk texts so the UI matches.
                DemoState.resetScripts("theory", THEORY_STOPS.size)
                theoryScripts = THEORY_STOPS.map { it.talk }
            },
            { text ->
                exportBody = text
                // exportBody has to be set before this launch, because the result callback reads
                // it when the document is created.
                exportLauncher.launch("示例品牌-理论四象讲解稿.txt")
            },
        )
        InvestorDemoTourSection(onOpenRoute)
        InvestorDemoClosingSection()
    }
}
