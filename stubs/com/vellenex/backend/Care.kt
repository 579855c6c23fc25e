/*
 * Part of the backend stand-in (see BackendServer): clinic appointments and their slots, the
 * steady closed loop (signals → plan → complete/skip), family grants and alert preferences,
 * privacy consents, erasure and export, support tickets, safety reports, notifications, the
 * ops app config and firmware releases.
 */
package com.vellenex.backend

import com.google.gson.JsonObject
import com.vellenex.app.api.AppConfigBundleDto
import com.vellenex.app.api.AppConfigDto
import com.vellenex.app.api.AppointmentDto
import com.vellenex.app.api.AppointmentPageDto
import com.vellenex.app.api.CancelAppointmentRequest
import com.vellenex.app.api.ConsentDto
import com.vellenex.app.api.ConsentListDto
import com.vellenex.app.api.CreateAppointmentRequest
import com.vellenex.app.api.CreateErasureRequest
import com.vellenex.app.api.CreateSafetyReportRequest
import com.vellenex.app.api.CreateTicketRequest
import com.vellenex.app.api.ErasureRequestDto
import com.vellenex.app.api.ErasureSubjectRequest
import com.vellenex.app.api.FamilyAlertPrefDto
import com.vellenex.app.api.FamilyAlertPrefListDto
import com.vellenex.app.api.FamilyGrantDto
import com.vellenex.app.api.FamilyGrantListDto
import com.vellenex.app.api.ReplyTicketRequest
import com.vellenex.app.api.RescheduleAppointmentRequest
import com.vellenex.app.api.RevokeFamilyGrantsRequest
import com.vellenex.app.api.SafetyReportDto
import com.vellenex.app.api.SafetyReportListDto
import com.vellenex.app.api.ServiceNotificationListDto
import com.vellenex.app.api.SlotDayDto
import com.vellenex.app.api.SlotDaysDto
import com.vellenex.app.api.SlotTimeDto
import com.vellenex.app.api.SteadyActionDto
import com.vellenex.app.api.SteadyActionMutationResponse
import com.vellenex.app.api.SteadyAdherenceDto
import com.vellenex.app.api.SteadyAdherenceSummaryDto
import com.vellenex.app.api.SteadyComputeRequest
import com.vellenex.app.api.SteadyPlanDto
import com.vellenex.app.api.SteadyPlanResponse
import com.vellenex.app.api.SteadyProgressDto
import com.vellenex.app.api.SteadySignalDto
import com.vellenex.app.api.SteadySignalsRequest
import com.vellenex.app.api.SteadySkipRequest
import com.vellenex.app.api.TicketDetailDto
import com.vellenex.app.api.TicketDto
import com.vellenex.app.api.TicketMessageDto
import com.vellenex.app.api.TicketPageDto
import com.vellenex.app.api.TicketStatusRequest
import com.vellenex.app.api.UpsertConsentRequest
import com.vellenex.app.api.UpsertFamilyAlertPrefRequest
import com.vellenex.app.api.UpsertFamilyGrantRequest
import java.time.LocalDate

/**
 * Keeps the care-side state in memory for the si-api routes that careRoutes registers, and every
 * route except app config and firmware needs a signed-in caller. Bookings use twelve fixed times
 * with two places each, and checkSlot refuses unknown times, past dates and full slots.
 * steadyStateOf averages the latest signal of each type, so 80 and 50 give 65, which is strained.
 * compute makes one action for each type below 70 and keeps an earlier action of that kind with
 * its status. mutateAction changes only pending actions, and a reply to a resolved ticket reopens
 * it.
 */
internal class Care(private val ids: Ids, private val notices: Notices) {
    val appointments = LinkedHashMap<String, AppointmentDto>()
    val signals = HashMap<String, ArrayList<SteadySignalDto>>()
    val plans = HashMap<String, SteadyPlanDto>()
    val grants = LinkedHashMap<String, FamilyGrantDto>()
    val alertPrefs = LinkedHashMap<String, FamilyAlertPrefDto>()
    val consents = LinkedHashMap<String, ConsentDto>()
    val erasures = LinkedHashMap<String, ErasureRequestDto>()
    val tickets = LinkedHashMap<String, TicketDto>()
    val messages = HashMap<String, ArrayList<TicketMessageDto>>()
    val reports = LinkedHashMap<String, SafetyReportDto>()

    /** Clinic hours the slots are cut from: every 30 minutes, two places each. */
    val slotTimes = listOf("09:00", "09:30", "10:00", "10:30", "11:00", "11:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30")
    val slotCapacity = 2

    fun booked(clinicId: String, date: String, time: String) =
        appointments.values.count { it.clinicId == clinicId && it.date == date && it.time == time && it.status == "booked" }

    fun checkSlot(clinicId: String, date: String, time: String) {
        if (time !in slotTimes) badRequest("不在门诊时段：$time")
        val day = runCatching { LocalDate.parse(date) }.getOrElse { badRequest("日期格式不正确：$date") }
        if (day.isBefore(LocalDate.now())) badRequest("不能预约过去的日期")
        if (booked(clinicId, date, time) >= slotCapacity) conflict("SLOT_FULL", "$date $time 已约满，请选择其他时段")
    }

    fun appointment(id: String) = appointments[id] ?: notFound("预约", id)

    /** The subject's steady state from the mean of its latest signal of each type (0–100). */
    fun steadyStateOf(subjectId: String): Triple<String, String, Int?> {
        val latest = signals[subjectId].orEmpty().groupBy { it.signalType }.values.map { list -> list.maxByOrNull { it.observedAt }!! }
        if (latest.isEmpty()) return Triple("unknown", "暂无数据", null)
        val score = latest.map { it.valueNum }.average().toInt()
        return when {
            score >= 70 -> Triple("steady", "稳态", score)
            score >= 40 -> Triple("strained", "波动", score)
            else -> Triple("depleted", "失衡", score)
        }
    }

    /** Today's plan: one action for each signal type whose latest value is below 70. */
    fun compute(subjectId: String): SteadyPlanDto {
        val (state, label, score) = steadyStateOf(subjectId)
        val low = signals[subjectId].orEmpty().groupBy { it.signalType }
            .mapValues { (_, l) -> l.maxByOrNull { it.observedAt }!! }.values.filter { it.valueNum < 70 }
        val old = plans[subjectId]
        val actions = low.map { s ->
            old?.actions?.firstOrNull { it.kind == s.signalType }
                ?: SteadyActionDto(
                    actionId = ids.next("act"), kind = s.signalType, title = "改善 ${s.signalType}",
                    detail = "最近一次 ${s.signalType} 为 ${s.valueNum.toInt()} ${s.unit}（${s.observedAt}）", why = "低于 70",
                    cadence = "daily",
                )
        }
        val plan = SteadyPlanDto(
            planId = old?.planId ?: ids.next("plan"), state = state, stateLabel = label, title = "今日稳态计划",
            summary = if (score == null) "还没有信号，先记录今天的状态" else "综合 $score 分，${actions.size} 项待改善",
            modelVersion = "mean-of-latest", actions = actions,
        )
        return withProgress(plan).also { plans[subjectId] = it }
    }

    fun withProgress(plan: SteadyPlanDto): SteadyPlanDto {
        val done = plan.actions.count { it.status == "done" }
        val skipped = plan.actions.count { it.status == "skipped" }
        val total = plan.actions.size
        val rate = if (total == 0) 0 else done * 100 / total
        return plan.copy(progress = SteadyProgressDto(done, skipped, total - done - skipped, total, rate))
    }

    fun adherence(plan: SteadyPlanDto?) = SteadyAdherenceDto(
        plan?.progress.let { p ->
            SteadyAdherenceSummaryDto(
                planDays = if (plan == null) 0 else 1, doneActions = p?.done ?: 0, skippedActions = p?.skipped ?: 0,
                pendingActions = p?.pending ?: 0, resolvedActions = (p?.done ?: 0) + (p?.skipped ?: 0), adherenceRate = p?.rate ?: 0,
            )
        }
    )

    fun mutateAction(actionId: String, change: (SteadyActionDto) -> SteadyActionDto): SteadyActionMutationResponse {
        for ((subjectId, plan) in plans) {
            val action = plan.actions.firstOrNull { it.actionId == actionId } ?: continue
            if (action.status != "pending") conflict("INVALID_STATE", "该行动已${action.status}")
            val changed = change(action)
            val next = withProgress(plan.copy(actions = plan.actions.map { if (it.actionId == actionId) changed else it }))
            plans[subjectId] = next
            return SteadyActionMutationResponse(changed, next)
        }
        notFound("行动", actionId)
    }

    fun ticketDetail(t: TicketDto) = TicketDetailDto(
        t.ticketId, t.subjectId, t.category, t.priority, t.title, t.description, t.status, t.assignee, t.createdAt, t.updatedAt,
        messages[t.ticketId].orEmpty(),
    )

    fun ticket(id: String) = tickets[id] ?: notFound("工单", id)
}

private val TICKET_PRIORITIES = mapOf("P0" to 1L, "P1" to 4L, "P2" to 24L, "P3" to 72L)

internal fun careRoutes(r: Router, state: BackendState) {
    val m = state.care
    val notices = state.notices

    // ── Appointments ──
    r.get("appointments") { c ->
        c.userId
        val size = c.q("page_size")?.toIntOrNull() ?: 50
        val items = m.appointments.values.filter { a ->
            (c.q("subject_id") == null || a.subjectId == c.q("subject_id")) && (c.q("clinic_id") == null || a.clinicId == c.q("clinic_id")) &&
                (c.q("date") == null || a.date == c.q("date")) && (c.q("status") == null || a.status == c.q("status"))
        }.reversed()
        ok(AppointmentPageDto(items.take(size), 1, size, items.size))
    }
    r.get("appointments/slots") { c ->
        c.userId
        val clinicId = c.requireQ("clinic_id")
        val from = c.q("from")?.let { LocalDate.parse(it) } ?: LocalDate.now()
        val to = c.q("to")?.let { LocalDate.parse(it) } ?: from.plusDays(6)
        if (to.isBefore(from)) badRequest("结束日期早于开始日期")
        val days = generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.take(31).map { d ->
            SlotDayDto(d.toString(), m.slotTimes.map { t ->
                SlotTimeDto("$clinicId-$d-$t", t, m.slotCapacity - m.booked(clinicId, d.toString(), t), m.slotCapacity)
            })
        }.toList()
        ok(SlotDaysDto(clinicId, days))
    }
    r.post("appointments") { c ->
        c.userId
        val req = c.body(CreateAppointmentRequest::class.java)
        if (!req.consent) badRequest("请先同意预约须知", "CONSENT_REQUIRED")
        val appt = state.commerce.once("appt", c.idempotencyKey(), { m.appointments[it.appointmentId]?.status == "booked" }) {
            m.checkSlot(need(req.clinicId, "clinic_id"), need(req.date, "date"), need(req.time, "time"))
            val now = Clock.now()
            AppointmentDto(
                appointmentId = state.ids.next("apt"), subjectId = need(req.subjectId, "subject_id"), clinicId = req.clinicId,
                clinicName = req.clinicName.orEmpty(), serviceName = req.serviceName.orEmpty(), doctorName = req.doctorName,
                date = req.date, time = req.time, consent = true, contact = req.contact, note = req.note, createdAt = now, updatedAt = now,
            ).also {
                m.appointments[it.appointmentId] = it
                notices.add(it.subjectId, "appointment", "预约成功", "${it.clinicName} ${it.serviceName} ${it.date} ${it.time}", "appointment", it.appointmentId)
            }
        }
        created(appt)
    }
    r.post("appointments/{id}/cancel") { c ->
        c.userId
        val a = m.appointment(c.p("id"))
        if (a.status != "booked") conflict("INVALID_STATE", "预约已${a.status}，不能取消")
        val req = c.body(CancelAppointmentRequest::class.java)
        val now = Clock.now()
        val next = a.copy(status = "cancelled", cancelledAt = now, cancelReason = req.reason, updatedAt = now)
        m.appointments[a.appointmentId] = next
        notices.add(a.subjectId, "appointment", "预约已取消", "${a.clinicName} ${a.date} ${a.time}", "appointment", a.appointmentId)
        ok(next)
    }
    r.post("appointments/{id}/reschedule") { c ->
        c.userId
        val a = m.appointment(c.p("id"))
        if (a.status != "booked") conflict("INVALID_STATE", "预约已${a.status}，不能改期")
        val req = c.body(RescheduleAppointmentRequest::class.java)
        m.checkSlot(a.clinicId, need(req.date, "date"), need(req.time, "time"))
        val next = a.copy(date = req.date, time = req.time, rescheduledFrom = "${a.date} ${a.time}", updatedAt = Clock.now())
        m.appointments[a.appointmentId] = next
        notices.add(a.subjectId, "appointment", "预约已改期", "${a.clinicName} 改至 ${req.date} ${req.time}", "appointment", a.appointmentId)
        ok(next)
    }

    // ── Steady closed loop ──
    r.post("steady/signals") { c ->
        c.userId
        val req = c.body(SteadySignalsRequest::class.java)
        val subjectId = need(req.subjectId, "subject_id")
        val list = need(req.signals, "signals")
        list.forEach { need(it.signalType, "signal_type"); need(it.observedAt, "observed_at") }
        m.signals.getOrPut(subjectId) { ArrayList() } += list
        val (st, label, score) = m.steadyStateOf(subjectId)
        ok(JsonObject().apply {
            addProperty("accepted", list.size); addProperty("state", st); addProperty("state_label", label); score?.let { addProperty("overall", it) }
        })
    }
    r.post("steady/compute") { c ->
        c.userId
        val subjectId = need(c.body(SteadyComputeRequest::class.java).subjectId, "subject_id")
        val plan = m.compute(subjectId)
        ok(gson.toJsonTree(SteadyPlanResponse(subjectId, Clock.today(), plan, m.adherence(plan))).asJsonObject)
    }
    r.get("steady/plan/today") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        val plan = m.plans[subjectId] ?: m.compute(subjectId)
        ok(SteadyPlanResponse(subjectId, Clock.today(), plan, m.adherence(plan)))
    }
    r.post("steady/actions/{id}/complete") { c -> c.userId; ok(m.mutateAction(c.p("id")) { it.copy(status = "done") }) }
    r.post("steady/actions/{id}/skip") { c ->
        c.userId
        val reason = need(c.body(SteadySkipRequest::class.java).reason, "reason")
        ok(m.mutateAction(c.p("id")) { it.copy(status = "skipped", skipReason = reason) })
    }

    // ── Family grants & alert preferences ──
    r.get("family-grants") { c ->
        c.userId
        val owner = c.requireQ("owner_subject_id")
        ok(FamilyGrantListDto(m.grants.values.filter { it.ownerSubjectId == owner }))
    }
    r.put("family-grants/{memberId}") { c ->
        val uid = c.userId
        val req = c.body(UpsertFamilyGrantRequest::class.java)
        val g = FamilyGrantDto(need(req.ownerSubjectId, "owner_subject_id"), c.p("memberId"), need(req.permission, "permission"), req.allowed, Clock.now(), "user:$uid")
        m.grants["${g.ownerSubjectId}|${g.memberId}|${g.permission}"] = g
        ok(g)
    }
    r.post("family-grants/{memberId}/revoke") { c ->
        val uid = c.userId
        val owner = need(c.body(RevokeFamilyGrantsRequest::class.java).ownerSubjectId, "owner_subject_id")
        val keys = m.grants.filterValues { it.ownerSubjectId == owner && it.memberId == c.p("memberId") }.keys
        if (keys.isEmpty()) notFound("家属授权", c.p("memberId"))
        keys.forEach { k -> m.grants[k] = m.grants.getValue(k).copy(allowed = false, updatedAt = Clock.now(), updatedBy = "user:$uid") }
        ok(FamilyGrantListDto(keys.map { m.grants.getValue(it) }))
    }
    r.get("family-alert-prefs") { c ->
        c.userId
        val owner = c.requireQ("owner_subject_id")
        ok(FamilyAlertPrefListDto(m.alertPrefs.values.filter { it.ownerSubjectId == owner }))
    }
    r.put("family-alert-prefs/{memberId}") { c ->
        c.userId
        val req = c.body(UpsertFamilyAlertPrefRequest::class.java)
        val p = FamilyAlertPrefDto(need(req.ownerSubjectId, "owner_subject_id"), c.p("memberId"), need(req.alertKey, "alert_key"), req.enabled, Clock.now())
        m.alertPrefs["${p.ownerSubjectId}|${p.memberId}|${p.alertKey}"] = p
        ok(p)
    }

    // ── Privacy ──
    r.get("privacy/consents") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        ok(ConsentListDto(m.consents.values.filter { it.subjectId == subjectId }))
    }
    r.post("privacy/consents") { c ->
        c.userId
        val req = c.body(UpsertConsentRequest::class.java)
        val key = "${need(req.subjectId, "subject_id")}|${need(req.scope, "scope")}"
        val old = m.consents[key]
        val now = Clock.now()
        val next = ConsentDto(
            consentId = old?.consentId ?: state.ids.next("cst"), subjectId = req.subjectId, scope = req.scope, granted = req.granted,
            policyVersion = req.policyVersion ?: old?.policyVersion, grantedAt = if (req.granted) now else old?.grantedAt,
            withdrawnAt = if (req.granted) null else now, updatedAt = now,
        )
        m.consents[key] = next
        ok(next)
    }
    r.get("privacy/erasure-requests") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        ok(m.erasures.values.filter { it.subjectId == subjectId }.reversed())
    }
    r.post("privacy/erasure-requests") { c ->
        c.userId
        val req = c.body(CreateErasureRequest::class.java)
        val subjectId = need(req.subjectId, "subject_id")
        if (!req.confirm) badRequest("请确认删除", "CONFIRM_REQUIRED")
        if (m.erasures.values.any { it.subjectId == subjectId && it.status == "pending" }) conflict("ALREADY_PENDING", "已有待执行的删除申请")
        val e = ErasureRequestDto(state.ids.next("era"), subjectId, req.reason, "pending", Clock.plusDays(7), true, Clock.now())
        m.erasures[e.requestId] = e
        created(e)
    }
    r.post("privacy/erasure-requests/{id}/cancel") { c ->
        c.userId
        val e = m.erasures[c.p("id")] ?: notFound("删除申请", c.p("id"))
        if (e.subjectId != need(c.body(ErasureSubjectRequest::class.java).subjectId, "subject_id")) notFound("删除申请", c.p("id"))
        if (e.status != "pending") conflict("INVALID_STATE", "删除申请已${e.status}")
        ok(e.copy(status = "cancelled", coolingActive = false, decisionNote = "用户撤回").also { m.erasures[it.requestId] = it })
    }
    r.get("privacy/export") { c ->
        c.userId
        val s = c.requireQ("subject_id")
        val export = mapOf(
            "subject_id" to s, "exported_at" to Clock.now(),
            "orders" to state.commerce.orders.values.filter { it.subjectId == s },
            "appointments" to m.appointments.values.filter { it.subjectId == s },
            "consents" to m.consents.values.filter { it.subjectId == s },
            "tickets" to m.tickets.values.filter { it.subjectId == s },
            "safety_reports" to m.reports.values.filter { it.subjectId == s },
            "steady_signals" to m.signals[s].orEmpty(),
            "observations" to state.devices.observations.values.filter { it.subjectId == s },
            "family_grants" to m.grants.values.filter { it.ownerSubjectId == s },
        )
        ok(gson.toJsonTree(export).asJsonObject)
    }

    // ── Support tickets ──
    r.get("tickets") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        val items = m.tickets.values.filter { it.subjectId == subjectId }.reversed()
        ok(TicketPageDto(items.take(c.q("page_size")?.toIntOrNull() ?: 50), items.size))
    }
    r.post("tickets") { c ->
        val uid = c.userId
        val req = c.body(CreateTicketRequest::class.java)
        val hours = TICKET_PRIORITIES[req.priority] ?: badRequest("优先级不正确：${req.priority}")
        val now = Clock.now()
        val t = TicketDto(
            ticketId = state.ids.next("tk"), subjectId = need(req.subjectId, "subject_id"), category = need(req.category, "category"),
            priority = req.priority, title = need(req.title, "title"), description = need(req.description, "description"),
            assignee = "客服", firstResponseDue = Clock.plusHours(hours), resolveDue = Clock.plusHours(hours * 3),
            firstRespondedAt = now, createdAt = now, updatedAt = now,
        )
        m.tickets[t.ticketId] = t
        // The desk's first response: an acknowledgement that names the ticket and its promised time.
        m.messages[t.ticketId] = arrayListOf(
            TicketMessageDto(state.ids.next("tm"), "user", "user:$uid", t.description, now),
            TicketMessageDto(state.ids.next("tm"), "agent", "客服", "已收到您的「${t.category}」工单「${t.title}」，将在 $hours 小时内处理。", now),
        )
        notices.add(t.subjectId, "ticket", "工单已受理", t.title, "ticket", t.ticketId)
        created(t)
    }
    r.get("tickets/{id}") { c ->
        c.userId
        val t = m.ticket(c.p("id"))
        if (t.subjectId != c.requireQ("subject_id")) notFound("工单", c.p("id"))
        ok(m.ticketDetail(t))
    }
    r.post("tickets/{id}/messages") { c ->
        val uid = c.userId
        val t = m.ticket(c.p("id"))
        if (t.status == "closed") conflict("TICKET_CLOSED", "工单已关闭，不能回复")
        val req = c.body(ReplyTicketRequest::class.java)
        val msg = TicketMessageDto(state.ids.next("tm"), "user", "user:$uid", need(req.body, "body"), Clock.now())
        m.messages.getOrPut(t.ticketId) { ArrayList() } += msg
        m.tickets[t.ticketId] = t.copy(status = if (t.status == "resolved") "open" else t.status, updatedAt = msg.createdAt)
        created(mapOf("message_id" to msg.messageId, "ticket_id" to t.ticketId, "created_at" to msg.createdAt))
    }
    r.post("tickets/{id}/status") { c ->
        c.userId
        val t = m.ticket(c.p("id"))
        val req = c.body(TicketStatusRequest::class.java)
        val status = need(req.status, "status")
        if (status !in setOf("open", "pending", "resolved", "closed")) badRequest("状态不正确：$status")
        val now = Clock.now()
        val next = t.copy(status = status, updatedAt = now, closedAt = if (status == "closed") now else null)
        m.tickets[t.ticketId] = next
        req.note?.takeIf { it.isNotBlank() }?.let { m.messages.getOrPut(t.ticketId) { ArrayList() } += TicketMessageDto(state.ids.next("tm"), "user", "", it, now) }
        ok(next)
    }

    // ── Safety reports ──
    r.get("safety-reports") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        ok(SafetyReportListDto(m.reports.values.filter { it.subjectId == subjectId }.reversed()))
    }
    r.post("safety-reports") { c ->
        c.userId
        val req = c.body(CreateSafetyReportRequest::class.java)
        val rep = state.commerce.once("safety", c.idempotencyKey()) {
            val now = Clock.now()
            SafetyReportDto(
                reportId = state.ids.next("sr"), subjectId = need(req.subjectId, "subject_id"), scope = need(req.scope, "scope"),
                category = need(req.category, "category"), severity = req.severity, occurredAt = req.occurredAt,
                description = need(req.description, "description"), currentState = req.currentState, impact = req.impact,
                clinicId = req.clinicId, prescriptionId = req.prescriptionId, createdAt = now, updatedAt = now,
            ).also { m.reports[it.reportId] = it }
        }
        created(rep)
    }

    // ── Notifications, ops config, firmware ──
    r.get("notifications") { c ->
        c.userId
        ok(ServiceNotificationListDto(notices.of(c.requireQ("subject_id"), c.q("limit")?.toIntOrNull() ?: 50)))
    }
    r.get("ops/app-config") { _ ->
        val latest = state.catalog.releases("android_baiyi").maxByOrNull { it.code }
        ok(
            AppConfigBundleDto(
                app = AppConfigDto(
                    latestVersionCode = latest?.code ?: 1, latestVersionName = latest?.name, forceUpdate = latest?.force == true,
                    updateUrl = latest?.url, updateNotes = latest?.notes,
                ),
                appVersion = latest?.code ?: 0, serverTime = Clock.now(),
            )
        )
    }
    r.get("firmware-releases") { c ->
        ok(com.vellenex.app.api.PageDto(state.devices.firmware.filter {
            (c.q("device_model") == null || it.deviceModel == c.q("device_model")) && (c.q("ota_status") == null || it.otaStatus == c.q("ota_status"))
        }))
    }
}
