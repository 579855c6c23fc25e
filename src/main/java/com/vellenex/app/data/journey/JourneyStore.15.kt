package com.vellenex.app.data.journey

import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.theory.PrescriptionGate
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.SteadyStages
import kotlinx.coroutines.flow.MutableStateFlow

// =============================================================================
// 旅程层读模型（Reads）
// =============================================================================

data class TimelineRow(
    val subId: String,
    val time: String,
    val kind: String,
    val body: String,
    val status: String, // Paid / Pending / Failed / Refunded / Canceled / Excluded / Scheduled
    val orderId: String,
    val instanceId: String?,
    val theoryRef: Map<String, String>?,
)

data class VisitRow(
    val visitId: String,
    val `when`: String,
    val seller: String,
    val visitedAt: String, // yyyy-MM-dd
    val completionStatus: String,
    val caseTimelineDelta: String,
    val assetDelta: String,
)

data class FulfillmentRow(
    val subId: String,
    val title: String,
    val typeTag: String, // 交付物 / 线下服务 / 随包附赠
    val statusTag: String, // 履约状态 / 订阅 / 附赠
    val detail: String,
)

data class AssetSummary(
    val assetId: String,
    val name: String,
    val categoryTag: String, // 报告 / 数据 / 元数据 / 丧失主体资产
    val detail: String,
)

/** 旅程店：集中持有并读取 JourneyState。 */
object JourneyStore {
    private val _state = MutableStateFlow(JourneyState())

    // -- 服务包权益 -------------------------------------------------------

    private fun buildEntitlements(
        order: JourneyOrder,
        instance: PackageInstance,
        deviceBound: Boolean,
        endsAtMs: Long,
    ): List<Entitlement> {
        // One timestamp and one expiry date are shared by every entitlement built for this order.
        val now = System.currentTimeMillis()
        val nm = isoDate(endsAtMs)
        val out = mutableListOf<Entitlement>()
        // idx counts excluded lines too, so entitlement ids follow each line's position in the
        // full order.
        order.lines.forEachIndexed { idx, ln ->
            if (ln.excluded) return@forEachIndexed
            when (ln.kind) {
                "clinical" -> out += entitlementOf(
                    order, nm, instance, now, idx.toString(), ln,
                    "clinical", 1, EntitlementActivation.PendingInfo,
                    "合作医疗机构 · 待资料齐后判断适宜性",
                )
                "data" -> out += entitlementOf(
                    order, nm, instance, now, idx.toString(), ln,
                    "data", 1,
                    if (deviceBound) EntitlementActivation.Active else EntitlementActivation.PendingDevice,
                    if (deviceBound) "设备管理 · 已接入" else "设备管理 · 待绑定设备",
                )
                "product" -> out += entitlementOf(
                    order, nm, instance, now, idx.toString(), ln,
                    "product", 1,
                    if (ln.status == ItemStatus.Waiting) EntitlementActivation.PendingInfo else EntitlementActivation.Active,
                    "安和服务台 · 待发货",
                )
                else -> {
                    val name = ln.name
                    when {
                        // Order matters: a 任务包 name yields no entitlement even if it also names a
                        // service, and an OPC name is matched before 复盘 so it gets both
                        // entitlements.
                        name.contains("任务包") -> { /* 不产生权益 */ }
                        name.contains("OPC") -> {
                            out += entitlementOf(
                                order, nm, instance, now, idx.toString(), ln,
                                "opc", 0, EntitlementActivation.Active, "平台服务团队 · 待分配 OPC",
                            )
                            // A line naming both OPC and 复盘 gets a second entitlement whose id
                            // ends in "r", so the two ids stay distinct; entitlementOf gives it
                            // the 季度复盘 title because of that suffix.
                            if (name.contains("复盘")) {
                                out += entitlementOf(
                                    order, nm, instance, now, idx.toString() + "r", ln,
                                    "review", serviceTotalOf(name), EntitlementActivation.Active,
                                    "平台服务团队 · 陈晓",
                                )
                            }
                        }
                        // Checked before 复盘, so a 条件评审 line that also names 复盘 becomes a single
                        // gate entitlement.
                        name.contains("条件评审") -> out += entitlementOf(
                            order, nm, instance, now, idx.toString(), ln,
                            "gate", 1, EntitlementActivation.Active, "医学 / 服务双人复核",
                        )
                        name.contains("复盘") -> out += entitlementOf(
                            order, nm, instance, now, idx.toString(), ln,
                            "review", serviceTotalOf(name), EntitlementActivation.Active, "平台服务团队 · 陈晓",
                        )
                        else -> out += entitlementOf(
                            order, nm, instance, now, idx.toString(), ln,
                            "service", serviceTotalOf(name), EntitlementActivation.Active, "平台服务团队",
                        )
                    }
                }
            }
        }
        return out
    }

    /**
     * The provider argument goes to activationNote; the provider field always comes from the
     * line's seller.
     */
    private fun entitlementOf(
        order: JourneyOrder,
        nm: String,
        instance: PackageInstance,
        now: Long,
        idSuffix: String,
        ln: CheckoutLine,
        kind: String,
        serviceTotal: Int,
        activation: EntitlementActivation,
        provider: String,
    ): Entitlement = Entitlement(
        id = "en-${order.id}-$idSuffix",
        name = if (idSuffix.endsWith("r")) "季度复盘（${ln.name}）" else ln.name,
        provider = ln.seller,
        serviceTotal = serviceTotal,
        serviceUsed = 0,
        expiresAt = nm,
        activation = activation,
        activationNote = provider,
        packageInstanceId = instance.id,
        packageOrderId = order.id,
        kind = kind,
        holderSubjectId = order.subjectId,
        createdAt = now,
    )

    // -- 任务生成 -------------------------------------------------------------

    private fun buildTasks(
        order: JourneyOrder,
        instance: PackageInstance,
        deviceBound: Boolean,
        nowDate: String,
    ): List<Task> {
        // Templates whose title exactly matches a task already listed today for this subject are
        // skipped.
        val normalizedExistingTitles = todayTasks(order.subjectId).map { it.title }.toSet()
        // kind is a comma-separated list, and a null kind matches nothing.
        val productOrder = _state.value.subOrders.firstOrNull { it.orderId == order.id && ((it.kind ?: "").split(",").any { k -> k.trim() == "product" }) }
        val hasDelivered = productOrder != null && (productOrder.fulfillmentStatus == FulfillmentStatus.Delivered || productOrder.fulfillmentStatus == FulfillmentStatus.Activated)
        // A blank acceptanceId becomes null; a blank instanceVersion falls back to "v1".
        val schemeVersion = instance.acceptanceId.let { if (it.isBlank()) null else it }
        val planVersion = instance.instanceVersion.let { if (it.isBlank()) "v1" else it }
        val case = _state.value.cases.firstOrNull { it.subjectId == order.subjectId }
        // 当前疗程阶段（来自 case.stage），作为处方阶段闸门的基准。
        val currentRx = SteadyStages.rxStageOf(case?.stage) ?: SteadyPrescriptionRegistry.RxStage.Start
        // Indexes are taken after filtering, so task ids and routeBehaviorId number the remaining
        // templates, not their place in the template list.
        return taskTemplatesFor(order.pathwayId)
            .filter { t -> !normalizedExistingTitles.contains(t.title) }
            .mapIndexed { idx, t ->
                val deviceBlocked = t.requiresDevice && !deviceBound
                // Without a product sub-order there is nothing to wait for, so delivery never
                // blocks.
                val deliveryBlocked = t.requiresDelivery && productOrder != null && !hasDelivered
                // 处方阶段闸门：条目所属阶段晚于当前阶段 → 等待。
                val item = t.rxItemId?.let { SteadyPrescriptionRegistry.itemById(it) }
                // Relies on RxStage declaration order running from early to late stages.
                val rxStageBlocked = item != null && item.stage.ordinal > currentRx.ordinal
                val waiting = deviceBlocked || deliveryBlocked || rxStageBlocked
                val subjectBlock = PrescriptionGate.evaluateTask(t.rxItemId)
                val subjectBlocked = t.rxItemId != null && !subjectBlock.executable
                Task(
                    id = "tsk-${nowDate.replace("-", "")}-${instance.id.takeLast(6)}-$idx",
                    title = t.title,
                    methodTag = t.method,
                    uiHint = t.window,
                    requiredTag = t.required,
                    timeEstimate = t.durationMin,
                    capturesInput = t.basis,
                    status = when {
                        // A prescription block outranks every waiting cause; such a task is
                        // Blocked, not Waiting.
                        subjectBlocked -> TaskStatus.Blocked
                        waiting -> TaskStatus.Waiting
                        else -> TaskStatus.Todo
                    },
                    waitingReasonCopy = when {
                        // 处方闸门拦截优先于其它等待原因。
                        subjectBlocked -> subjectBlock.reason
                        rxStageBlocked -> "属「${item?.stage?.label}」阶段条目 · 当前「${currentRx.label}」，到阶段后再启动"
                        deliveryBlocked -> when (productOrder?.fulfillmentStatus) {
                            FulfillmentStatus.Shipped -> "商品在途（${productOrder?.title ?: ""}）· 签收后自动解锁，不计入不完成情况"
                            else -> "待发货（${productOrder?.title ?: ""}）· 发货并签收后自动解锁，不计入不完成情况"
                        }
                        deviceBlocked -> "等待设备采集；设备原因不计入你的不完成情况。"
                        schemeVersion == null -> "未绑定方案版本"
                        else -> null
                    },
                    gapKind = t.gapKind,
                    sourcePackageInstanceId = instance.id,
                    sourceOrderId = order.id,
                    planStartDate = nowDate,
                    sourceScheduleId = if (t.requiresDelivery && productOrder != null) productOrder.id else null,
                    layerTag = t.layer,
                    evidenceDomainTag = t.domain,
                    requiresDevice = t.requiresDevice,
                    rxItemId = t.rxItemId,
                    subjectBlocked = subjectBlocked,
                    subjectBlockReason = if (subjectBlocked) subjectBlock.reason else null,
                    schemeVersion = schemeVersion,
                    instanceVersion = planVersion,
                    routeBehaviorId = "tt-${order.pathwayId}-$idx",
                )
            }
    }

    // -- 工具 --------------------------------------------------------------

    private fun serviceTotalOf(name: String): Int {
        // The first "N次" count wins, so "12 次复盘" gives 12; digits too large for an Int give 1.
        val m = Regex("(\\d+)\\s*次").find(name)
        if (m != null) return m.groupValues[1].toIntOrNull() ?: 1
        // 全程 counts as 12 only when no explicit count is present.
        if (name.contains("全程")) return 12
        return 1
    }

    private fun reviewCadenceOf(order: JourneyOrder): String = when {
        // 银 is checked first, so a name containing both 银 and 金 gets the monthly cadence.
        order.packageName.contains("银") -> "月度复盘 + 每 3 个月阶段条件评审"
        order.pathwayId == "sleep" && order.packageName.contains("金") -> "每周复盘 + 医师随诊节点"
        else -> "季度复盘（每 3 个月 1 次阶段评审）"
    }

    private fun durationDaysOf(order: JourneyOrder): Int {
        val text = order.packageName + order.lines.joinToString(" ") { it.name }
        // The package name comes first in the text, so its week count beats any line's; "12周"
        // gives 84 days.
        val week = Regex("(\\d+)\\s*周").find(text)?.groupValues?.get(1)?.toIntOrNull()
        if (week != null) return week * 7
        if (order.packageName.contains("银")) return 90
        if (order.packageName.contains("金")) return 112
        return 90
    }

    /** 化验视觉识别结果的确认项。 */
    data class LabVisionConfirmItem(
        val name: String,
        val value: String?,
        val unit: String? = null,
        val specimenDate: String? = null,
        val needsReview: Boolean = false,
    )
}
