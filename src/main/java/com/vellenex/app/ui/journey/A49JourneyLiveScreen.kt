/*
 * Builds a live overview screen that lays out the current subject's six mainline stages, from goal
 * selection to review. It collects several state flows (subject id, journey store, devices, live
 * metrics, selected device) and filters each record list to the current subject. From those
 * records it derives a status string, detail line, item list and owner for each stage. These
 * StageState values feed the overview, timeline and summary sections, followed by foundation,
 * clinic-visit and footer sections. MAINLINE fixes the stage order and entry routes, and stages
 * are matched to it by key.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.booking.ClinicBookingStore
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.journey.todayIso
import com.vellenex.app.data.journey.PlanChangeStatus
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.theory.TheorySnapshotFactory

/** 主链六阶段定义及各阶段的入口路由。 */
val MAINLINE: List<MainlineStageDef> = listOf(
    MainlineStageDef(
        "identify", 1, "识别", "确认我是谁、关注什么目标——建档与主体授权",
        listOf("选目标" to "app/goal", "渐进建档" to "app/onboarding", "隐私与授权" to "app/privacy")
    ),
    MainlineStageDef(
        "collect", 2, "采集", "戒指/手链持续数据 + 自报 + 检查报告，来源分别标注",
        listOf("设备中心" to "app/device-hub", "实时测量" to "app/measure", "微体检" to "app/micro-check")
    ),
    MainlineStageDef(
        "understand", 3, "理解", "算法模型把观察组织为目标—假设—问题，并产出七维评估",
        listOf(
            "神论三层" to "app/steady/layers",
            "AI 解读" to R.aiJudgementRoute(),
            "硬件数据评估" to R.aiJudgementRoute("hardware")
        )
    ),
    MainlineStageDef(
        "intervene", 4, "干预", "按评估与待补项匹配套餐/五法任务/单品/服务；医疗专业路径独立进入",
        listOf("管理方案" to R.planRoute(), "今日任务" to "app/tasks", "医药" to "app/clinical")
    ),
    MainlineStageDef(
        "fulfill", 5, "服务", "普通商品/服务交付 + 互联网医院就诊 + 药方核验审方调配代煎（L4）",
        listOf(
            "我的用药" to "app/medication",
            "中医诊所" to "app/clinics",
            "我的权益" to "app/account",
            "售后与工单" to "app/support"
        )
    ),
    MainlineStageDef(
        "review", 6, "复盘", "阶段复盘引用基线/计划版本/其他影响因素；慢病改善跟踪与调整",
        listOf("复盘报告" to "app/review", "改善跟踪" to "app/reverse-tracking", "基线建立" to "app/baseline")
    )
)

/** 优先用含字母的型号，其次设备名，最后回退到型号或 MAC。 */
private fun DeviceRecord.displayName(): String {
    // A blank or null model becomes an empty string, so the checks below only need isEmpty.
    val trimmedModel = model?.trim() ?: ""
    // A model counts as a display name only if it contains a letter. For example, " A3 " returns
    // "A3", while "1234" falls through to the device name.
    if (trimmedModel.isNotEmpty() && trimmedModel.any { it.isLetter() }) return trimmedModel
    val trimmedName = name.trim()
    // The MAC is used only when both name and model are blank. A letterless model such as "1234"
    // is still preferred over the MAC when the name is blank.
    return if (trimmedName.isNotEmpty()) trimmedName else if (trimmedModel.isEmpty()) mac else trimmedModel
}

/**
 * 服务过程总览页：把当前主体的服务过程串成"识别 → 采集 → 理解 → 干预 → 服务 → 复盘"主链，
 * 每个环节的状态、证据与执行方都从本机记录推导：
 *
 * - 识别：选定关注目标 + 完成本机建档；
 * - 采集：已绑设备 + 近 7 晚睡眠汇总覆盖；
 * - 理解：4 类资料可用度 + 当前稳态判定；
 * - 干预：在服套餐实例；
 * - 服务：服务项交付进度；
 * - 复盘：调整方案 + 复盘意向。
 *
 * 缺失环节的状态为 "pending"；不补造网络往返或他人进度。
 */
@Composable
fun A49JourneyLiveScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    // Each of these flows triggers recomposition when it emits, so every value below is re-derived
    // from the latest state.
    val subjectId by SubjectSession.currentId.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val locator = LocalLocator.current
    val devices by locator.domain.devices.collectAsState()
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()

    // Only the first goal recorded for this subject is used. Any later goals for the same subject
    // are ignored.
    val selection = journey.goals.firstOrNull { it.subjectId == subjectId }
    val onboarded = journey.onboarding.any { it.subjectId == subjectId }
    val evidence = journey.evidence.filter { it.subjectId == subjectId }
    // The theory snapshot combines the whole journey state, live metrics and this subject's
    // evidence. Its domains and stability status drive the understand stage and the health
    // summary.
    val snapshot = TheorySnapshotFactory.build(
        subjectId = subjectId,
        state = journey,
        metrics = metrics,
        evidence = evidence
    )

    // Only instances whose status string is exactly "active" count. Both the intervene stage and
    // the task filter depend on this list.
    val instances = journey.instances.filter { it.subjectId == subjectId && it.status == "active" }
    val subOrders = journey.subOrders.filter { it.subjectId == subjectId }
    val activeIds = instances.map { it.id }
    // Keeps only today's tasks that belong to an active package instance. These tasks are used
    // only for the summary's required-task counter.
    val tasks = journey.tasks.filter {
        it.packageInstanceId != null && it.packageInstanceId in activeIds &&
            it.scheduledDate == todayIso()
    }

    val boundDevices = devices.filter { it.state == BindState.BOUND }
    // Turns sleep summaries into distinct ISO dates. When a device is selected, its MAC is
    // compared ignoring case. With no selection, summaries from all devices count.
    val sleepDays = metrics["sleep_summary"].orEmpty()
        .filter { selectedMac == null || it.mac.equals(selectedMac, true) }
        .map { isoDate(it.observedAtMillis) }
        .distinct()
    // Counts how many of the last seven calendar days, today included, have a sleep summary. For
    // example, summaries for today, yesterday and five days ago give 3.
    val recent7 = (0..6).count { offset ->
        isoDate(System.currentTimeMillis() - offset * 86_400_000L) in sleepDays
    }
    // A domain counts as available once it has at least one available item.
    val availableDomains = snapshot.domains.count { it.availableCount > 0 }
    val requiredCount = tasks.count { it.required }
    val requiredDone = tasks.count { it.required && it.status == TaskStatus.Done }

    val change = JourneyStore.planChangeFor(subjectId)
    // Takes the most recent review intent by creation time, or null if the subject has none.
    val reviewIntent = journey.reviewIntents.filter { it.subjectId == subjectId }
        .maxByOrNull { it.createdAtMillis }

    // The goal is checked before onboarding, so onboarding without a goal still reads as pending.
    val identifyStatus = when {
        selection == null -> "pending"
        !onboarded -> "active"
        else -> "done"
    }
    val identifyDetail = when {
        selection == null -> "尚未选择关注目标"
        !onboarded -> "已选目标「${selection.title}」，待完成建档"
        else -> "已建档 · 目标「${selection.title}」"
    }
    val identifyItems = buildList {
        selection?.title?.let { add("目标：" + it) }
        if (onboarded) add("本机建档 ${evidence.count { item -> item.status == EvidenceStatus.Available }} 项")
    }

    // A bound device is required even when sleep data exists. With a device, at least three
    // covered nights out of seven mark the stage done, and fewer leave it active.
    val collectStatus = when {
        boundDevices.isEmpty() -> "pending"
        recent7 >= 3 -> "done"
        else -> "active"
    }
    val collectDetail = when {
        boundDevices.isEmpty() -> "未绑定设备"
        else -> "已绑定 ${boundDevices.size} 台设备 · 近 7 晚睡眠覆盖 $recent7/7"
    }
    val collectItems = buildList {
        // Only the first bound device is named, even when several are bound.
        if (boundDevices.isNotEmpty()) add("设备 ${boundDevices.first().displayName()}")
        if (recent7 > 0) add("睡眠汇总 $recent7 晚")
    }

    // This stage never reaches "done"; it is either pending or active.
    val understandStatus = when {
        availableDomains == 0 -> "pending"
        else -> "active"
    }
    // The denominator is fixed at 4, whatever number of domains the snapshot returns.
    val understandDetail = "四类资料可用 $availableDomains/4 · " +
        "稳态判定：${snapshot.stability.status.label}"
    val understandItems = snapshot.domains
        .filter { it.availableCount > 0 }
        .map { it.name }

    // Intervene is likewise never marked done while this screen derives it.
    val interveneStatus = if (instances.isEmpty()) "pending" else "active"
    val interveneDetail = when {
        instances.isEmpty() -> "暂无在服套餐；从方案中心确认并支付后生成任务"
        else -> instances.joinToString("、") { it.packageName } + " 执行中"
    }
    val interveneItems = instances.map { it.packageName }

    val shippedShipping = subOrders.count {
        it.fulfillmentStatus == FulfillmentStatus.Shipped
    }
    // Any shipped sub-order makes the stage "waiting". Otherwise, every sub-order not in Shipped
    // counts toward "done".
    val fulfillStatus = when {
        subOrders.isEmpty() -> "pending"
        shippedShipping > 0 -> "waiting"
        else -> "done"
    }
    val fulfillDetail = when {
        subOrders.isEmpty() -> "暂无服务项"
        shippedShipping > 0 -> "在途 $shippedShipping 单，待到货/签收"
        else -> "${subOrders.size} 个服务项已交付/生效"
    }
    val fulfillItems = subOrders.take(3).map { it.title }
    // The footnote is null unless something is in transit. It is passed positionally as the fifth
    // StageState argument below.
    val fulfillFootnote = if (shippedShipping > 0) {
        "$shippedShipping 个服务项在途；不阻断生活任务"
    } else {
        null
    }

    // Only an accepted plan change completes review. A non-accepted change with no intent leaves
    // the status pending, while the detail line still shows that change.
    val reviewStatus = when {
        change?.status == PlanChangeStatus.Accepted -> "done"
        reviewIntent != null -> "active"
        else -> "pending"
    }
    // The detail line prefers the plan change over the review intent whenever a change exists.
    val reviewDetail = when {
        change != null -> "调整方案（第 ${change.version} 版）· ${change.status.label}"
        reviewIntent != null -> "已记录「${reviewIntent.optionLabel}」意向"
        else -> "尚未生成复盘或调整"
    }
    val reviewItems = buildList {
        change?.let { add("调整方案（第 ${it.version} 版）") }
        reviewIntent?.let { add(it.optionLabel) }
    }

    // The keys here must match MAINLINE keys, because the lookups below pair stages by key.
    val states = listOf(
        StageState("identify", identifyStatus, identifyDetail, identifyItems, owner = "用户本人"),
        StageState("collect", collectStatus, collectDetail, collectItems, owner = "设备适配层 + 用户"),
        StageState(
            "understand", understandStatus, understandDetail, understandItems,
            owner = "算法数据角色 · 医师复核"
        ),
        StageState(
            "intervene", interveneStatus, interveneDetail, interveneItems,
            owner = "健康管理师 · 服务团队"
        ),
        StageState("fulfill", fulfillStatus, fulfillDetail, fulfillItems, fulfillFootnote,
            "供应链 · 服务主体"),
        StageState(
            "review", reviewStatus, reviewDetail, reviewItems,
            owner = "复盘负责人（医疗结论需医生确认）"
        )
    )

    // Counts the stages whose status is exactly "done". With the rules above, only identify,
    // collect, fulfill and review can contribute.
    val doneCount = states.count { it.status == "done" }
    // Keeps MAINLINE order. first() would throw for a missing key, but every MAINLINE key has a
    // state in the list above.
    val activeStages = MAINLINE.filter { s ->
        states.first { it.key == s.key }.status == "active"
    }
    // Picks the earliest waiting stage in MAINLINE order, paired with its state, or null. Among
    // the stages above, only fulfill can be waiting.
    val waitingStage = MAINLINE.mapNotNull { s ->
        states.firstOrNull { it.key == s.key && it.status == "waiting" }?.let { s to it }
    }.firstOrNull()
    // Three label-to-text summary lines that repeat the counts derived above for the overview
    // section.
    val summaryItems = listOf(
        "健康" to "四类资料 $availableDomains/4 · 近 7 晚睡眠覆盖 $recent7/7",
        "行动" to (if (requiredCount > 0) "今日必做 $requiredDone/$requiredCount 完成" else "今日暂无必做任务"),
        "交付" to (if (subOrders.isEmpty()) "暂无服务项"
            else "共 ${subOrders.size} 单 · 在途 $shippedShipping 单")
    )

    // The top bar is a hero card stacked above the shared navigation chrome.
    FsScaffold(
        topBar = {
            Column {
                FsHeroCard(true) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A 32dp translucent chip around the icon provides the tap target for
                        // onBack.
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(FsTheme.colors.onBrandText.copy(alpha = 0.12f))
                                .clickable { onBack() },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                Icons.Default.ArrowBack,
                                contentDescription = "返回",
                                modifier = Modifier.size(16.dp),
                                tint = FsTheme.colors.onBrandText
                            )
                        }
                        Spacer(Modifier.width(FsTheme.space.sm))
                        Column(Modifier.weight(1f)) {
                            Text(
                                "服务与服务 · 服务过程",
                                color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                                style = FsTheme.type.captionXs
                            )
                            Text(
                                "服务过程",
                                color = FsTheme.colors.onBrandText,
                                fontWeight = FontWeight.Bold,
                                style = FsTheme.type.displaySm
                            )
                        }
                        // Marks the data shown as coming from live local records.
                        FsSourceChip(FsDataSource.Live, "本机记录 · 实时")
                    }
                    Text(
                        "识别 → 采集 → 理解 → 干预 → 服务 → 复盘",
                        color = FsTheme.colors.onBrandText.copy(alpha = 0.85f),
                        style = FsTheme.type.bodySm
                    )
                }
                // The route string identifies this screen to the shared navigation chrome.
                FsNavChrome("app/journey-live", title = "服务过程")
            }
        }
    ) {
        FsNoticeBar(
            "本页按当前主体的本机记录生成（目标 / 建档 / 设备 / 任务 / 订单 / 复盘）；" +
                "缺失环节显示未开始，不补造网络往返或他人进度。",
            tone = FsTone.Neutral
        )

        // The sections are emitted in this order inside the scaffold content.
        A49JourneyOverviewSection(doneCount, activeStages, waitingStage, summaryItems)
        A49JourneyTimelineSection(states, onOpen)
        A49JourneyFoundationSection(onOpen)

        // Appointments are collected inside the content lambda. The candidate with the smallest
        // concatenated date-plus-time string is chosen, and null is passed when no appointment
        // qualifies.
        val appointments by ClinicBookingStore.appointments.collectAsState()
        // 最近一次仍有效的预约（排除已取消、已完成与爽约）
        val nextAppointment = appointments
            .filter { it.status != "cancelled" && it.status != "completed" && it.status != "no_show" }
            .minByOrNull { it.date + it.time }
        A49JourneyClinicVisitSection(nextAppointment, onOpen)
        // The footer is the last section and receives only the navigation callback.
        A49JourneyFooterSection(onOpen)
    }
}
