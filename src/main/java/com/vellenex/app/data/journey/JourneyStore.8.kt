package com.vellenex.app.data.journey

import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.domain.theory.TheoryRegistry
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow

object JourneyStore {
    private val _state = MutableStateFlow(JourneyState())

    /** 以用户自报方式写入结构化资料；同项资料已有非自报来源时不覆盖。 */
@Synchronized
    fun submitStructuredEvidence(subjectId: String, pathwayId: String?, evidenceId: String, value: String): Boolean {
        val clean = value.trim()
        if (clean.isBlank()) return false
        val requirement = TheoryRegistry.theoryFor(pathwayId)
            .requirements
            .firstOrNull { it.id == evidenceId } ?: return false
        // Only the item for this exact evidenceId and subjectId pair counts. A non-self-reported
        // source always wins, and the call returns false without writing.
        val existing = _state.value.evidence.firstOrNull { it.id == evidenceId && it.subjectId == subjectId }
        if (existing != null && existing.source != EvidenceSource.SelfReported) return false
        // Date only, taken from the local clock, with no time part.
        val timestamp = LocalDate.now().toString()
        val updated = (existing ?: EvidenceItem(
            id = evidenceId,
            subjectId = subjectId,
            domain = requirement.domain,
            name = requirement.label,
        )).copy(
            subjectId = subjectId,
            domain = requirement.domain,
            name = requirement.label,
            value = clean,
            status = EvidenceStatus.Available,
            source = EvidenceSource.SelfReported,
            confidence = EvidenceConfidence.SelfReported,
            lastSyncAt = timestamp,
            sourceProvenance = "\u6765\u6e90\uff1aAI \u52a9\u624b\u7ed3\u6784\u5316\u8865\u8d44\u6599 \u00b7 \u672a\u7ecf\u4e13\u4e1a\u6838\u5b9e",
            attribution = "\u7528\u6237\u672c\u4eba\uff08\u81ea\u62a5\uff0c\u672a\u7ecf\u4e13\u4e1a\u6838\u5b9e\uff09",
        )
        // The new item goes first and replaces every item with the same id and subject, so there
        // is at most one per pair.
        patch { old -> old.copy(evidence = listOf(updated) + old.evidence.filterNot { it.id == evidenceId && it.subjectId == subjectId }) }
        return true
    }

/**
 * 子单退款中（refundStatus=Applied），同订单同商家的有效权益 → Paused；
 * 订单只有一个子单或商家为空时，取同订单全部有效权益。
 */
@Synchronized
    fun markRefundApplied(subOrderId: String) {
        patch { s ->
            val target = s.subOrders.firstOrNull { it.id == subOrderId }
            val orderId = target?.orderId
            val seller = target?.seller.orEmpty()
            // Suppose an order has sub-orders A (seller X) and B (seller Y). Refunding A pauses
            // only X's Active entitlements. If A were alone, or its seller were blank, every
            // Active entitlement on the order would pause.
            val singleSub = s.subOrders.count { it.orderId == orderId } <= 1
            s.copy(
                subOrders = s.subOrders.map { sub ->
                    if (sub.id == subOrderId) sub.copy(paymentStatus = PaymentStatus.Refunding, refundStatus = RefundStatus.Applied)
                    else sub
                },
                entitlements = s.entitlements.map { item ->
                    val sameSeller = singleSub || seller.isBlank() || item.provider == seller
                    // An unknown subOrderId gives a null orderId, so no entitlement matches and
                    // nothing changes.
                    if (!orderId.isNullOrBlank() && item.orderId == orderId && sameSeller &&
                        item.activation == EntitlementActivation.Active
                    ) item.copy(activation = EntitlementActivation.Paused) else item
                },
            )
        }
    }

/**
 * 退款撤销：子单回到 Paid、refundStatus 回 None，被暂停的权益恢复 Active。
 */
@Synchronized
    fun markRefundWithdrawn(subOrderId: String) {
        patch { s ->
            val target = s.subOrders.firstOrNull { it.id == subOrderId }
            val orderId = target?.orderId
            val seller = target?.seller.orEmpty()
            val singleSub = s.subOrders.count { it.orderId == orderId } <= 1
            s.copy(
                subOrders = s.subOrders.map { sub ->
                    if (sub.id == subOrderId) sub.copy(paymentStatus = PaymentStatus.Paid, refundStatus = RefundStatus.None)
                    else sub
                },
                entitlements = s.entitlements.map { item ->
                    val sameSeller = singleSub || seller.isBlank() || item.provider == seller
                    // 绑定的方案实例已不再 active 时，退款撤销不把 Paused 权益翻回 Active，仍保持暂停；
                    // 无 instanceId 的权益照常恢复。
                    val instanceAlive = item.instanceId.isNullOrBlank() ||
                        s.instances.any { it.id == item.instanceId && it.status == "active" }
                    // Only Paused entitlements come back. Those bound to an instance that
                    // closePackageInstance marked "closed" stay paused, because instanceAlive is
                    // false for them.
                    if (!orderId.isNullOrBlank() && item.orderId == orderId && sameSeller &&
                        instanceAlive && item.activation == EntitlementActivation.Paused
                    ) item.copy(activation = EntitlementActivation.Active) else item
                },
            )
        }
    }

/**
 * 关闭方案实例。绑定该实例的有效权益 → Paused，
 * 未完成任务 → 归档只读，不生成新打卡，同主体案件关闭，历史留存。
 * 仅返回是否发生状态变化。
 */
@Synchronized
    fun closePackageInstance(instanceId: String): Boolean {
        // This is set only when an instance that is not yet closed is found. An unknown or
        // already-closed id returns false and leaves the state unchanged, so repeat calls do
        // nothing.
        var changed = false
        val now = System.currentTimeMillis()
        patch { s ->
            val instance = s.instances.firstOrNull { it.id == instanceId && it.status != "closed" } ?: return@patch s
            changed = true
            // closedAtMillis uses a positive endsAtMillis first and the current time otherwise.
            s.copy(
                instances = s.instances.map { item ->
                    if (item.id == instanceId) item.copy(status = "closed", closedAtMillis = if (item.endsAtMillis > 0) item.endsAtMillis else now)
                    else item
                },
                entitlements = s.entitlements.map { item ->
                    if (item.instanceId == instanceId && item.activation == EntitlementActivation.Active) {
                        item.copy(activation = EntitlementActivation.Paused, pendingText = "\u7528\u6237\u7533\u8bf7\u7ed3\u675f \u00b7 \u5269\u4f59\u6743\u76ca\u5f85\u8fd0\u8425\u5904\u7f6e")
                    } else item
                },
                /* 未完成记录归档只读，不计入新的打卡 */
                tasks = s.tasks.map { record ->
                    if (record.packageInstanceId == instanceId && record.status != TaskStatus.Done) {
                        record.copy(
                            archived = true,
                            status = if (record.status == TaskStatus.Todo) TaskStatus.Blocked else record.status,
                            evidence = "\u65b9\u6848\u5df2\u7ed3\u675f \u00b7 \u53ea\u8bfb",
                            externalNote = "\u65b9\u6848\u5df2\u7ed3\u675f \u00b7 \u5386\u53f2\u53ea\u8bfb\uff0c\u4e0d\u751f\u6210\u65b0\u6253\u5361",
                        )
                    } else record
                },
                /* 同主体案件推进到 closed */
                cases = s.cases.map { record ->
                    if (record.subjectId == instance.subjectId) {
                        /**
                         * Every case of the instance's subject is closed, not only one linked to
                         * this instance.
                         */
                        record.copy(
                            stage = "\u9636\u6bb5\u5b8c\u6210",
                            status = "closed",
                            waiting = "\u5269\u4f59\u6743\u76ca\u5904\u7f6e",
                            next = "\u786e\u8ba4\u5269\u4f59\u6b21\u6570\u3001\u9000\u6b3e\u8bf4\u660e\u4e0e\u5386\u53f2\u8bb0\u5f55\u7559\u5b58",
                            updatedAtMillis = now,
                        )
                    } else record
                },
            )
        }
        return changed
    }

/**
 * 到期复盘候选：激活方案自开始起运行满 7 天（周节奏）或满 14 天。
 */
fun reviewDueFor(subjectId: String): List<ReviewDueItem> {
        val now = System.currentTimeMillis()
        val candidates = _state.value.instances.filter { it.subjectId == subjectId && it.status == "active" }
        return candidates.mapNotNull { instance ->
            val anchor = if (instance.startsAtMillis > 0) instance.startsAtMillis else instance.acceptedAtMillis
            // The anchor is startsAtMillis, falling back to acceptedAtMillis. An instance with
            // neither positive is never a candidate.
            if (anchor <= 0) return@mapNotNull null
            // Whole days, rounded down. At 6.9 days this gives 6, which is not yet due on the
            // weekly rule. A clock earlier than the anchor gives a negative value, so nothing is
            // due.
            val days = ((now - anchor) / 86_400_000L).toInt()
            // If the cadence contains this character, the 7-day rule applies; otherwise the rule
            // is 14 days.
            val weekly = instance.reviewCadence.contains("\u5468")
            val due = if (weekly) days >= 7 else days >= 14
            if (!due) return@mapNotNull null
            ReviewDueItem(
                subjectId = subjectId,
                instanceId = instance.id,
                packageName = instance.pathwayName.ifBlank { instance.packageName },
                reviewName = if (weekly) "\u5468\u590d\u76d8\u5230\u671f" else "\u9636\u6bb5\u590d\u76d8\u5230\u671f",
                summary = "\u5df2\u8fd0\u884c\u7ea6 $days \u5929 \u00b7 ${instance.reviewCadence.ifBlank { "\u6309\u8def\u5f84\u8282\u594f" }}",
            )
        }
    }

/**
 * 案件门禁状态：paused / blocked / closed，其余及无案件时为 open。
 */
fun caseGateOf(subjectId: String): String {
        // Only the first case for the subject is checked.
        val case = _state.value.cases.firstOrNull { it.subjectId == subjectId } ?: return "open"
        // The branches are checked in order, so a case that fits several takes the first. For
        // example, a "closed" status whose waiting text contains a blocking marker reports
        // "blocked".
        return when {
            case.status == "paused" || case.status.contains("pause") -> "paused"
            case.status == "blocked" || case.waiting.contains("\u51b2\u7a81") || case.waiting.contains("\u5c31\u533b\u63d0\u9192") -> "blocked"
            case.status == "closed" || case.status == "completed" -> "closed"
            else -> "open"
        }
    }

}
