/*
 * Builds the home screen's summary values from health snapshots, clinical encounters, orders,
 * journey tasks and device records. Each function maps its inputs straight to one result object,
 * with no shared state, so they can be called in any order. The verdict function first sorts the
 * snapshot into one of four verdict strings and then picks the tone and explanation for that
 * verdict. The other functions build the doctor card, up to two waiting items, rhinitis progress,
 * today's required-task counts and the device sync label.
 */
package com.vellenex.app.ui.home

import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.UserFacingCopy
import com.vellenex.app.data.clinical.EncounterStatusContract
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.mock.ClinicalEncounter
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.care.MedicalNetwork
import com.vellenex.app.domain.theory.SteadyModel
import com.vellenex.app.domain.theory.TheoryEngine
import com.vellenex.app.ui.clinical.ClinicalPendingItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

fun homeVerdictOf(
    snapshot: TheoryEngine.TheorySnapshot,
    sleepCount: Int,
    hrCount: Int,
    sleepDelta: Int,
    hrDelta: Int,
    availableDomains: Int,
    hasFocusDisease: Boolean = true
): HomeVerdict {
    val s = snapshot.stability
    val steady = snapshot.steady
    // On the sleep pathway, or when the pathway name contains 睡眠, this needs at least 6 sleep and
    // 6 heart-rate readings; other pathways need only 5 data days. For example, sleepCount 7 with
    // hrCount 5 fails, which forces confidence to 低.
    val sleepOk = when {
        steady?.primaryPathway == "sleep" || snapshot.pathwayName.contains("睡眠") -> sleepCount >= 6 && hrCount >= 6
        else -> s.dataDays >= 5
    }
    // For example, 6 data days with 4 domains misses 高 because it needs 7 days, but meets 中.
    val confidence = when {
        !sleepOk -> "低"
        s.dataDays >= 7 && availableDomains >= 4 -> "高"
        s.dataDays >= 5 && availableDomains >= 3 -> "中"
        else -> "低"
    }
    val primaryScore = steady?.zongShen?.pathwayScores?.firstOrNull { it.id == steady.primaryPathway }
    // A missing primary score counts as 0.0, so a Stable state without a score of at least 0.6
    // falls back to 待补证.
    val evidenceReviewReady = (primaryScore?.confidence ?: 0.0) >= 0.6 && s.dataDays >= 5
    // Red flags override every model state. With no steady model, a rule decides: fewer than 2
    // domains, under 5 days or a failed sleep check gives 待补证. Otherwise a change of more than 30
    // in sleep or more than 5 in heart rate, in either direction, gives 波动. For example, a
    // sleepDelta of -40 gives 波动.
    val v = when {
        snapshot.redFlags.isNotEmpty() -> "需关注"
        else -> when (steady?.state) {
            SteadyModel.State.NeedsAttention -> "需关注"
            SteadyModel.State.Insufficient -> "待补证"
            SteadyModel.State.Fluctuating -> "波动"
            SteadyModel.State.Stable -> if (evidenceReviewReady) "稳定" else "待补证"
            else -> when {
                availableDomains < 2 || s.dataDays < 5 || !sleepOk -> "待补证"
                abs(sleepDelta) > 30 || abs(hrDelta) > 5 -> "波动"
                else -> "稳定"
            }
        }
    }
    // Without a focus disease, the heading uses the sleep label in place of the pathway name.
    val s3 = if (hasFocusDisease) "${snapshot.pathwayName} · ${plainVerdict(v)}" else "睡眠 · ${plainVerdict(v)}"
    val s4: String
    val tone: FsTone
    // Every branch must assign both s4 and tone, because they are declared without initial values.
    // The else branch is needed because v is a plain String.
    when (v) {
        "需关注" -> {
            tone = FsTone.Risk
            val red = snapshot.redFlags.firstOrNull()
            s4 = when {
                red.isNullOrBlank() -> {
                    if (steady?.gate == SteadyModel.Gate.Red) {
                        "关键指标达到就医阈值：优先完成专业评估。"
                    } else {
                        "核心指标偏离或基础项未达标：建议先复核测量与症状；必要时转专业评估。"
                    }
                }
                else -> "就医提醒：${red.substringBefore("→").trimEnd('。', ' ')}。建议先就医评估。"
            }
        }
        "待补证" -> {
            tone = FsTone.Gold
            val blocker =
                steady?.zongShen?.blockers?.take(2)?.joinToString("、")
            // The order matters: the domain count is checked before the blockers, and the blockers
            // before the day count.
            s4 = when {
                availableDomains < 2 -> "情绪、饮食、环境、身体四类资料目前只有 $availableDomains 类可用；补齐后再判断。"
                !blocker.isNullOrBlank() -> "还缺：$blocker。补齐后，才能看出稳不稳。"
                s.dataDays < 5 -> "近 7 天只有 ${s.dataDays} 天记录，还不够 5 天，暂时看不出稳不稳。"
                else -> "关键数据还不够，暂时不下结论。"
            }
        }
        "波动" -> {
            tone = FsTone.Risk
            s4 = "最近的数据比较完整，但核心指标比之前有波动。依据$confidence。"
        }
        "稳定" -> {
            tone = FsTone.Jade
            s4 = "最近的数据比较完整，核心指标在参考范围附近。依据$confidence。"
        }
        else -> {
            tone = FsTone.Gold
            s4 = "最近的数据比较完整，但核心指标比之前有波动。依据$confidence。"
        }
    }
    return HomeVerdict(v, s3, s4, confidence, tone)
}

private fun plainVerdict(verdict: String): String = UserFacingCopy.verdict(verdict)

fun homeDoctorInfo(
    latestEncounter: ClinicalEncounter?,
    careUnread: Int
): HomeDoctorInfo {
    // Encounter snapshot fields first, falling back to the mock doctor directory.
    val name = latestEncounter?.let { he ->
        val doctor = MockMedical.doctorOf(he.doctorId)
        // listOfNotNull drops a missing dept or title, so the joined text has no empty segments.
        // Blank snapshot values count as missing, and the name always has a fallback.
        listOfNotNull(
            he.doctorName?.takeIf { it.isNotBlank() } ?: doctor?.name ?: "医师待分配",
            he.doctorDept?.takeIf { it.isNotBlank() } ?: doctor?.dept,
            he.doctorTitle?.takeIf { it.isNotBlank() } ?: doctor?.title
        ).joinToString(" · ")
    } ?: "还没有就诊记录"
    val st = latestEncounter?.let { EncounterStatusContract.patientLabelOf(it.status) } ?: "未建立"
    // Any other status, and no encounter at all, gives Gold.
    val tone = when (latestEncounter?.status) {
        ConsultStatus.Consulting -> FsTone.Info
        ConsultStatus.Completed -> FsTone.Jade
        ConsultStatus.Cancelled -> FsTone.Neutral
        else -> FsTone.Gold
    }
    val intro = latestEncounter?.let {
        listOfNotNull(
            it.org.takeIf { org -> org.isNotBlank() },
            it.reason.takeIf { r -> r.isNotBlank() },
            it.submittedAt?.take(16)?.replace("T", " ")
        ).joinToString(" · ")
    } ?: "需要医疗帮助时，可在线问诊"
    return HomeDoctorInfo(
        title = name,
        status = st,
        tone = tone,
        subtitle = intro,
        cta = when {
            // An unread count takes precedence over the prompt shown when there is no encounter
            // yet.
            careUnread > 0 -> "$careUnread 条新消息"
            latestEncounter == null -> "去问诊"
            else -> "查看"
        },
        orgTier = latestEncounter?.let { e ->
            e.orgTier.takeIf { it.isNotBlank() }?.let(MedicalNetwork::tierLabelOf) ?: "层级待确认"
        }
    )
}

/**
 * Up to two clinical items come first, then at most one refunding order and one shipped order are
 * added. The list is cut to two at the end, so order items appear only when there are fewer than
 * two clinical items.
 */
fun buildHomeWaits(clinicalPending: List<ClinicalPendingItem>, subOrders: List<SubOrder>): List<VerdictWait> {
    val items = clinicalPending.take(2).map { item ->
        VerdictWait(
            title = item.component,
            owner = item.owner,
            due = item.dueAt?.let { if (item.overdue) "$it · 已逾期" else it } ?: "按机构时限",
            next = item.nextAction,
            route = item.route.ifBlank { "app/clinical" },
            tone = item.tone
        )
    }.toMutableList()
    subOrders.firstOrNull { it.paymentStatus == PaymentStatus.Refunding }?.let { order ->
        items.add(
            VerdictWait(
                title = "退款处理中 · ${order.title}",
                owner = order.seller.ifBlank { "平台客服" },
                due = "1–7 个工作日",
                next = "查看退款进度；不影响已启动的睡眠任务",
                route = "app/orders",
                tone = FsTone.Risk,
                focusOrderId = order.id
            )
        )
    }
    subOrders.firstOrNull { it.fulfillmentStatus == FulfillmentStatus.Shipped }?.let { order ->
        items.add(
            VerdictWait(
                title = "待到货 · ${order.title}",
                owner = order.seller.ifBlank { "物流" },
                due = "按物流预计送达时间",
                next = "查看物流；关联任务待商品交付后开始",
                route = "app/orders",
                tone = FsTone.Gold,
                focusOrderId = order.id
            )
        )
    }
    // distinctBy keeps the first item with each title, so an earlier item wins over a later one
    // with the same title.
    return items.distinctBy { it.title }.take(2)
}

fun homeRhinitisState(journey: JourneyState, currentId: String, today: String): HomeRhinitisState {
    val instance = journey.instances.firstOrNull {
        it.subjectId == currentId && it.status == "active" && it.pathwayId == "rhinitis"
    }
    // The goal is checked separately from the instance, so selected can be true while instanceId
    // is null.
    val hasGoal = journey.goals.any { it.subjectId == currentId && it.pathwayId == "rhinitis" }
    val tasks = journey.tasks.filter { it.packageInstanceId == instance?.id && it.scheduledDate == today }
    // done and total count only the required tasks scheduled for today.
    val required = tasks.filter { it.required }
    return HomeRhinitisState(
        instanceId = instance?.id,
        selected = hasGoal,
        done = required.count { it.status == TaskStatus.Done },
        total = required.size
    )
}

fun homeTodayTaskState(
    baseTodayTasks: List<Task>,
    journeyTasks: List<Task>,
    derivedPrefix: String,
    selectedDiseaseId: String?
): HomeTodayTaskState {
    // Derived tasks are picked out by id prefix. Base tasks come first, so when ids repeat the
    // base task is kept.
    val derived = journeyTasks.filter { it.id.startsWith(derivedPrefix) }
    val todayTasks = (baseTodayTasks + derived).distinctBy { it.id }
    // With a disease selected, this keeps tasks without a template and tasks whose templateId
    // contains the disease id; a null disease keeps every task.
    val focusedTasks = selectedDiseaseId?.let { disease ->
        todayTasks.filter { it.templateId.isNullOrBlank() || it.templateId!!.contains(disease) }
    } ?: todayTasks
    // Tasks from gongwei, by origin or by package, and read-only tasks are never counted as
    // required.
    val required = focusedTasks.filter { it.required && it.origin != "gongwei" && it.packageInstanceId != "gongwei" && !it.readonly }
    val doneRequired = required.count { it.status == TaskStatus.Done }
    return HomeTodayTaskState(
        allTodayTasks = todayTasks,
        todayTasks = focusedTasks,
        requiredTasks = required,
        requiredDone = doneRequired,
        pendingRequired = required.filterNot { it.status == TaskStatus.Done }.sortedBy { taskStatusRank(it.status) },
        lowAdherence = required.isNotEmpty() && doneRequired == 0
    )
}

fun homeDeviceLabel(devices: List<DeviceRecord>, live: Map<String, List<SampleEntity>>): String {
    // The latest device sync time is preferred. Only when no device has one does the newest live
    // sample time across all lists count.
    val ts = devices.mapNotNull { it.lastSyncAt?.toEpochMilli() }.maxOrNull()
        ?: live.values.flatten().maxOfOrNull { it.observedAtMillis }
    // The time is formatted as MM-dd HH:mm in the default time zone; with no time at all it shows
    // —.
    val timeStr = ts?.let { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(it)) } ?: "—"
    // A bound device is shown first, then any device, then the unbound text.
    return devices.firstOrNull { it.state == BindState.BOUND }?.let { d -> "${d.name} · $timeStr" }
        ?: devices.firstOrNull()?.let { d -> "${d.name} · $timeStr" }
        ?: "未绑定设备"
}
