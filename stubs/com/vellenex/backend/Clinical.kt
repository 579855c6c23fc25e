/*
 * Part of the backend stand-in (see BackendServer): the internet hospital (ClinicalApi). A subject
 * must first be bound to the account (clinical/subjects/bind), else reads answer 403
 * SUBJECT_NOT_BOUND. The patient's side is done for real: identity verification (the ID number's
 * check digit is checked), encounters (submit, cancel, attachments, outcome), their care threads
 * (reply, read) and push registrations. What the doctor's side writes (records, prescriptions,
 * advices, plan changes, follow-ups, dispensings, decoctions, exams, supplement requests, push
 * dispatches) has no author here, so those lists stay empty and acting on an unknown id answers
 * 404.
 */
package com.vellenex.backend

import java.util.Base64

internal class Clinical(private val ids: Ids) {
    /** Rows keyed by id, as the clients read them (snake_case). */
    class Table { val rows = LinkedHashMap<String, MutableMap<String, Any?>>() }

    val bound = HashSet<Pair<Int, String>>()
    val identity = HashMap<String, Map<String, Any?>>()
    val encounters = Table()
    val outcomes = HashMap<String, Map<String, Any?>>()
    val attachments = Table()
    val threads = Table()
    val pushTokens = HashMap<String, Map<String, Any?>>()
    val events = ArrayList<Map<String, Any?>>()

    /** Filled only by a doctor's side, which the stand-in does not have. */
    val doctorSide = mapOf(
        "records" to Table(), "prescriptions" to Table(), "advices" to Table(), "plan-changes" to Table(), "followups" to Table(),
        "dispensings" to Table(), "decoctions" to Table(), "exam" to Table(), "supplement-requests" to Table(),
        "push-dispatches" to Table(), "rx-orders" to Table(), "message-templates" to Table(),
    )

    fun event(subjectId: String, type: String, title: String, body: String, payload: Map<String, Any?>) {
        events += mapOf("event_id" to ids.next("evt"), "subject_id" to subjectId, "type" to type, "title" to title, "body" to body, "created_at" to Clock.now(), "payload" to payload)
    }
}

/** GB 11643 check digit of an 18-character resident ID number. */
private fun idNumberValid(id: String): Boolean {
    if (!Regex("^\\d{17}[\\dXx]$").matches(id)) return false
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val sum = (0 until 17).sumOf { (id[it] - '0') * weights[it] }
    return "10X98765432"[sum % 11] == id[17].uppercaseChar()
}

internal fun clinicalRoutes(r: Router, state: BackendState) {
    val m = state.clinical

    /** The subject the call names, checked as bound to the caller's account. */
    fun subject(c: Call): String {
        val s = c.q("subject_id") ?: c.q("subjectId") ?: c.str("subject_id", "subjectId") ?: badRequest("缺少参数 subject_id")
        if ((c.userId to s) !in m.bound) throw HttpError(403, "SUBJECT_NOT_BOUND", "该健康主体尚未与当前账号绑定")
        return s
    }

    fun items(rows: Collection<Map<String, Any?>>) = ok(mapOf("items" to rows.toList()))

    r.post("clinical/subjects/bind") { c ->
        val s = c.requireStr("subject_id")
        // Binding accepts any subject_id the caller sends and records the pair without checking
        // that the subject exists. Every later subject() check passes once this route has been
        // called for that account.
        m.bound += c.userId to s
        ok(mapOf("subject_id" to s, "bound" to true, "bound_at" to Clock.now()))
    }

    // ── Identity ──
    fun identityOf(s: String) = m.identity[s] ?: mapOf("verified" to false, "status" to "unverified", "reason" to "尚未实名认证")
    r.get("identity/status") { c -> ok(identityOf(subject(c))) }
    r.post("identity/verify") { c ->
        val s = subject(c)
        val idType = c.str("id_type", "idType") ?: "resident_id"
        val number = c.requireStr("id_number", "idNumber")
        val name = c.requireStr("real_name", "realName")
        val liveness = c.str("liveness")
        val reason = when {
            idType in setOf("resident_id", "id_card") && !idNumberValid(number) -> "身份证号校验不通过"
            name.trim().length < 2 -> "姓名不正确"
            liveness == "false" || liveness == "failed" -> "活体检测未通过"
            else -> null
        }
        val now = Clock.now()
        val record = if (reason == null) {
            mapOf("verified" to true, "status" to "verified", "verifiedAt" to now, "expiresAt" to Clock.plusDays(365), "provider" to "stand-in", "reason" to null)
        } else {
            mapOf("verified" to false, "status" to "rejected", "reason" to reason, "provider" to "stand-in")
        }
        // A rejection is returned but not stored, so identity/status keeps showing the earlier
        // record, or "unverified" if there was none.
        if (reason == null) m.identity[s] = record
        ok(record)
    }

    // ── Encounters ──
    fun newEncounter(c: Call, camel: Boolean): Map<String, Any?> {
        val s = subject(c)
        fun f(snake: String, camelName: String) = c.str(if (camel) camelName else snake, snake)
        fun list(snake: String, camelName: String) =
            c.json.getAsJsonArray(if (camel) camelName else snake)?.map { it.asString }.orEmpty()
        val reason = c.str("reason") ?: ""
        if (reason.isBlank() && f("chief_complaint", "chiefComplaint").isNullOrBlank()) badRequest("请填写就诊原因或主诉")
        val id = state.ids.next("enc")
        val now = Clock.now()
        val row = mutableMapOf<String, Any?>(
            "encounter_id" to id, "subject_id" to s, "subject_name" to f("subject_name", "subjectName"), "doctor_id" to f("doctor_id", "doctorId"),
            "org" to (c.str("org") ?: ""), "status" to "submitted", "reason" to reason,
            "chief_complaint" to f("chief_complaint", "chiefComplaint"), "present_illness" to f("present_illness", "presentIllness"),
            "past_history" to f("past_history", "pastHistory"), "medication" to c.str("medication"), "questions" to list("questions", "questions"),
            "symptom_diary" to f("symptom_diary", "symptomDiary"), "evidence_refs" to list("evidence_refs", "evidenceIds"),
            "documents" to list("documents", "documentIds"), "disease_id" to (f("disease_id", "diseaseId") ?: ""), "created_at" to now,
        )
        m.encounters.rows[id] = row
        m.threads.rows[id] = mutableMapOf(
            "thread_id" to state.ids.next("thr"), "encounter_id" to id, "subject_id" to s, "subject_name" to row["subject_name"],
            "last_message_at" to now, "unread_count" to 0, "messages" to ArrayList<Map<String, Any?>>(),
        )
        m.event(s, "encounter_submitted", "问诊已提交", reason, mapOf("encounter_id" to id))
        return row
    }
    r.post("clinical/encounters") { c -> created(newEncounter(c, camel = false)) }
    r.post("consultation/encounter") { c -> created(newEncounter(c, camel = true)) }
    r.get("clinical/encounters") { c -> val s = subject(c); items(m.encounters.rows.values.filter { it["subject_id"] == s }.reversed()) }
    r.get("encounters") { c -> val s = subject(c); items(m.encounters.rows.values.filter { it["subject_id"] == s }.reversed()) }

    fun encounter(c: Call): MutableMap<String, Any?> {
        val s = subject(c)
        val e = m.encounters.rows[c.p("id")] ?: notFound("问诊", c.p("id"))
        if (e["subject_id"] != s) notFound("问诊", c.p("id"))
        return e
    }
    r.post("clinical/encounters/{id}/cancel") { c ->
        val e = encounter(c)
        if (e["status"] != "submitted") conflict("INVALID_STATE", "问诊已${e["status"]}，不能取消")
        e["status"] = "cancelled"
        e["cancelled_at"] = Clock.now()
        ok(e)
    }
    r.post("clinical/encounters/{id}/attachments") { c ->
        val e = encounter(c)
        val bytes = runCatching { Base64.getMimeDecoder().decode(c.requireStr("content_base64")) }.getOrElse { badRequest("附件不是有效的 Base64") }
        val row = mutableMapOf<String, Any?>(
            "attachment_id" to state.ids.next("att"), "encounter_id" to e["encounter_id"], "file_name" to c.requireStr("file_name"),
            "mime" to (c.str("mime") ?: "application/octet-stream"), "size" to bytes.size, "created_at" to Clock.now(),
        )
        m.attachments.rows[row["attachment_id"] as String] = row
        created(row)
    }
    r.post("clinical/encounters/{id}/outcome") { c ->
        val e = encounter(c)
        val score = c.int("outcome_score") ?: badRequest("缺少 outcome_score")
        if (score !in 0..10) badRequest("评分应在 0–10")
        val row = mapOf(
            "encounter_id" to e["encounter_id"], "subject_id" to e["subject_id"], "outcome_score" to score, "outcome_note" to (c.str("outcome_note") ?: ""),
            "adverse_reaction" to (c.bool("adverse_reaction") ?: false), "adverse_detail" to (c.str("adverse_detail") ?: ""),
            "red_flag" to (c.bool("red_flag") ?: false), "reported_at" to Clock.now(),
        )
        m.outcomes[e["encounter_id"] as String] = row
        created(row)
    }
    r.get("clinical/encounters/{id}/outcome") { c ->
        val e = encounter(c)
        ok(m.outcomes[e["encounter_id"]] ?: notFound("随访结局", c.p("id")))
    }

    // ── Care threads ──
    fun thread(c: Call): MutableMap<String, Any?> {
        val s = subject(c)
        return m.threads.rows.values.firstOrNull { it["thread_id"] == c.p("id") && it["subject_id"] == s } ?: notFound("会话", c.p("id"))
    }
    r.get("clinical/care-threads") { c -> val s = subject(c); items(m.threads.rows.values.filter { it["subject_id"] == s }) }
    r.post("clinical/care-threads/{id}/messages") { c ->
        val t = thread(c)
        val body = c.str("body")
        val template = c.str("template_id")
        if (body.isNullOrBlank() && template.isNullOrBlank()) badRequest("消息不能为空")
        val now = Clock.now()
        // Messages the patient sends are stamped read_at at once, and nothing in this stub adds a
        // message with read_at null. As a result unread_count, the read route and care-unread
        // always come to zero.
        val msg = mapOf(
            "message_id" to state.ids.next("msg"), "sender_role" to "patient", "message_type" to if (template != null) "template" else "text",
            "template_id" to (template ?: ""), "body" to (body ?: ""), "created_at" to now, "read_at" to now,
        )
        @Suppress("UNCHECKED_CAST")
        (t["messages"] as MutableList<Map<String, Any?>>) += msg
        t["last_message_at"] = now
        created(msg)
    }
    r.post("clinical/care-threads/{id}/read") { c ->
        val t = thread(c)
        val now = Clock.now()
        @Suppress("UNCHECKED_CAST")
        val msgs = t["messages"] as MutableList<Map<String, Any?>>
        msgs.replaceAll { if (it["read_at"] == null) it + ("read_at" to now) else it }
        t["unread_count"] = 0
        ok(t)
    }
    r.get("clinical/care-unread") { c ->
        val s = subject(c)
        @Suppress("UNCHECKED_CAST")
        val unread = m.threads.rows.values.filter { it["subject_id"] == s }
            .sumOf { t -> (t["messages"] as List<Map<String, Any?>>).count { it["read_at"] == null } }
        ok(mapOf("total" to unread))
    }

    // ── Events, push ──
    r.get("clinical/events") { c ->
        val s = subject(c)
        val after = c.q("after")
        items(m.events.filter { it["subject_id"] == s && (after == null || (it["created_at"] as String) > after) })
    }
    r.post("clinical/push-registrations") { c ->
        val s = subject(c)
        val token = c.requireStr("token")
        val row = mapOf("subject_id" to s, "token" to token, "platform" to (c.str("platform") ?: "android"), "registered_at" to Clock.now())
        m.pushTokens[s] = row
        created(row)
    }

    // ── The doctor's side: listed from its (empty) tables; acting on an id needs the row ──
    for ((name, table) in m.doctorSide) {
        r.get("clinical/$name") { c ->
            if (name == "message-templates") { c.userId; val role = c.requireQ("role"); items(table.rows.values.filter { it["role"] == role }) }
            else if (name == "exam") { val s = subject(c); ok(table.rows.values.lastOrNull { it["subject_id"] == s } ?: mapOf("subject_id" to s, "four_exam" to emptyList<Any>(), "hdeb" to emptyList<Any>())) }
            else { val s = subject(c); items(table.rows.values.filter { it["subject_id"] == s }) }
        }
    }
    // Every doctor-side table starts empty and nothing here adds rows, so each route built with
    // act answers 404 for any id.
    fun act(table: String, what: String, change: (Call, MutableMap<String, Any?>) -> Unit): Handler = { c ->
        val s = subject(c)
        val row = m.doctorSide.getValue(table).rows[c.p("id")]?.takeIf { it["subject_id"] == s } ?: notFound(what, c.p("id"))
        change(c, row)
        ok(row)
    }
    r.post("clinical/advices/{id}/ack", act("advices", "医嘱") { c, row -> row["ack_at"] = Clock.now(); row["ack_by"] = "user:${c.userId}" })
    r.post("clinical/plan-changes/{id}/ack", act("plan-changes", "方案变更") { _, row -> row["ack_at"] = Clock.now() })
    r.post("clinical/push-dispatches/{id}/ack", act("push-dispatches", "推送") { _, row -> row["status"] = "acked" })
    r.post("clinical/followups/{id}/done", act("followups", "随访任务") { c, row -> row["done"] = c.bool("done") ?: true })
    r.post("clinical/supplement-requests/{id}/submit", act("supplement-requests", "补充资料请求") { _, row -> row["status"] = "submitted" })
    // This route, like both prescription verify routes, looks up a prescriptions row that never
    // exists here, so it always answers 404 and rx-orders stays empty.
    r.post("clinical/prescriptions/{id}/orders") { c ->
        val s = subject(c)
        val rx = m.doctorSide.getValue("prescriptions").rows[c.p("id")]?.takeIf { it["subject_id"] == s } ?: notFound("处方", c.p("id"))
        val order = mutableMapOf<String, Any?>(
            "order_id" to state.ids.next("rxo"), "prescription_id" to rx["prescription_id"], "subject_id" to s,
            "address_text" to c.requireStr("address_text"), "status" to "awaiting_payment", "created_at" to Clock.now(), "updated_at" to Clock.now(),
        )
        m.doctorSide.getValue("rx-orders").rows[order["order_id"] as String] = order
        created(order)
    }
    r.get("clinical/prescriptions/{id}/verify") { c ->
        val s = subject(c)
        val rx = m.doctorSide.getValue("prescriptions").rows[c.p("id")]?.takeIf { it["subject_id"] == s } ?: notFound("处方", c.p("id"))
        ok(mapOf("verified" to (rx["signed_at"] != null), "reason" to if (rx["signed_at"] == null) "处方未签名" else null, "signedAt" to rx["signed_at"], "reviewStatus" to rx["review_status"]))
    }
    r.post("rx/verify") { c ->
        val s = subject(c)
        val id = c.requireStr("prescriptionId", "prescription_id")
        val rx = m.doctorSide.getValue("prescriptions").rows[id]?.takeIf { it["subject_id"] == s } ?: notFound("处方", id)
        ok(mapOf("valid" to (rx["signed_at"] != null), "reason" to if (rx["signed_at"] == null) "处方未签名" else null, "verifiedAt" to Clock.now(), "prescriptionId" to id))
    }
}
