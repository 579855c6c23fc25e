/*
 * Keeps a user's refill requests and structured advice acknowledgements in two StateFlows and
 * mirrors them to one private SharedPreferences file. Refills are stored as newline-separated,
 * pipe-delimited text under one key and reloaded by hydrate, which applyRefill and
 * refreshAdvicesFromServer both call first so the flow reflects what is on disk. Advice starts
 * from a built-in list and may be replaced, server items first, by refreshAdvicesFromServer.
 * Acknowledgement state for each advice id lives in its own preference keys. Submitting a refill
 * and a first acknowledgement also increment named counters that metric reads back.
 */
package com.vellenex.app.data.clinical

import android.content.Context
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 用户端演示存储：续方申请与结构化医嘱签收，状态以 StateFlow 暴露并持久化到本机 SharedPreferences。
 */
object P1UserDemoStore {
    /**
     * Single preferences file name shared by every read and write in this object, including the
     * metric counters.
     */
    private const val PREFS = "vellenex_p1_user_demo"

    /**
     * One refill request; persist writes its seven fields in declaration order and hydrate reads
     * them back by position, so reordering fields means changing both methods.
     */
    data class RefillApplication(
        val id: String,
        val rxId: String,
        val doctorHint: String,
        val note: String,
        val status: RefillStatus,
        val createdAt: String,
        val decisionHint: String? = null,
    )

    /**
     * ackAt null means not yet acknowledged; together with localOnly it decides whether ackAdvice
     * returns early or tries the server again.
     */
    data class StructuredAdviceNotice(
        val adviceId: String,
        val encounterId: String,
        val doctorName: String,
        val signedAt: String,
        val lines: List<String>,
        val ackAt: String? = null,
        /** 未经服务端确认（仅本机签收或尚未签收）时为 true */
        val localOnly: Boolean = true,
    )

    data class RecordUpdateNotice(
        val encounterId: String,
        val version: Int,
        val doctorName: String,
        val summaryLines: List<String>,
        val updatedAt: String,
    )

    /**
     * Stored by name; hydrate maps any unrecognised name to PENDING.
     */
    enum class RefillStatus { PENDING, APPROVED, REJECTED }

    /**
     * Stays empty until hydrate runs; requests are kept newest first.
     */
    private val _refills = MutableStateFlow<List<RefillApplication>>(emptyList())
    val refills: StateFlow<List<RefillApplication>> = _refills.asStateFlow()

    /**
     * Initial advice list; its ids also key the ack entries that hydrateAdvice restores.
     */
    private val seedAdvice = listOf(
        StructuredAdviceNotice(
            adviceId = "advice-enc-2040",
            encounterId = "ENC-2040",
            doctorName = "王医师",
            signedAt = "2026-11-10 16:05",
            lines = listOf(
                "【用药用法】按说明书/医嘱时点服用，不适即停并联系医生。",
                "【五法行动】餐后步行 20 分钟；固定入睡窗 ±30 分钟。",
                "【监测补资料】记录空腹/餐后血糖，外检 HbA1c 同步。",
                "【复诊预约】按复诊间隔携带睡眠与血糖记录。",
                "【需尽快就医】胸痛、气短、反复低血糖 → 暂停方案并就医。",
                "【停用条件】出现严重不适或专科另有医嘱时停止本条生活任务。",
            ),
        ),
    )

    private val _advice = MutableStateFlow(seedAdvice)
    val adviceNotices: StateFlow<List<StructuredAdviceNotice>> = _advice.asStateFlow()

    fun hydrate(context: Context) {
        // A missing key yields the empty default, so a first launch ends with an empty list.
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("refills_json", "") ?: ""
        if (raw.isBlank()) _refills.value = emptyList()
        else _refills.value = raw.split("\n").filter { it.isNotBlank() }.mapNotNull { line ->
            val p = line.split("|")
            // Records with fewer than six fields are dropped, and the seventh is optional; e.g.
            // "a|b|c|d|APPROVED|t|" splits into seven parts and reads back with decisionHint null
            // because the blank last part becomes null.
            if (p.size < 6) null
            else RefillApplication(
                id = p[0],
                rxId = p[1],
                doctorHint = p[2],
                note = p[3],
                status = runCatching { RefillStatus.valueOf(p[4]) }.getOrDefault(RefillStatus.PENDING),
                createdAt = p[5],
                decisionHint = p.getOrNull(6)?.ifBlank { null },
            )
        }
        // Ack state is reapplied on every hydrate, so callers only need this one entry point.
        hydrateAdvice(context)
    }

    private fun persist(context: Context) {
        // Pipe, carriage return and newline inside any field become spaces, since they would
        // otherwise split a record or a field when hydrate parses it back.
        val raw = _refills.value.joinToString("\n") { item ->
            listOf(
                item.id,
                item.rxId,
                item.doctorHint,
                item.note,
                item.status.name,
                item.createdAt,
                item.decisionHint ?: "",
            ).joinToString("|") { it.replace(Regex("[|\r\n]"), " ") }
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("refills_json", raw)
            .apply()
    }

    /** 同一处方已有待处理申请时不再重复提交。 */
    fun applyRefill(context: Context, rxId: String, doctorHint: String, note: String): String {
        // Reloading first lets the duplicate check see requests saved in earlier sessions.
        hydrate(context)
        // Only a PENDING request blocks a new one; an APPROVED or REJECTED request for the same
        // rxId does not.
        if (_refills.value.any { it.rxId == rxId && it.status == RefillStatus.PENDING }) {
            return "该处方已有待处理续方申请（演示）"
        }
        // The id suffix is the last five digits of the current epoch milliseconds.
        val id = "u-refill-${System.currentTimeMillis() % 100000}"
        val text = note.ifBlank { "随访窗内申请续方（演示）" }
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
        // The new request is prepended, keeping the list newest first.
        _refills.update { list ->
            listOf(
                RefillApplication(
                    id = id,
                    rxId = rxId,
                    doctorHint = doctorHint,
                    note = text,
                    status = RefillStatus.PENDING,
                    createdAt = LocalDateTime.now().format(fmt),
                ),
            ) + list
        }
        persist(context)
        bump(context, "refill_apply")
        return "已提交续方申请（演示）。医生端日清/待办会出现对应条目；同意后将提示新开 Encounter/续签路径，不自动购药。"
    }

    fun demoRecordUpdates(): List<RecordUpdateNotice> = listOf(
        RecordUpdateNotice(
            encounterId = "ENC-2040",
            version = 2,
            doctorName = "王医师",
            updatedAt = "2026-11-10 16:20",
            summaryLines = listOf(
                "医案已更新到第 2 版（更正，非覆盖）",
                "变更摘要：复诊计划由「两周」调整为「一周电话随访」",
                "医嘱补充：出现低血糖等需尽快就医情形时暂停方案并就医",
                "旧版任务已停止；请按新版提醒执行（演示）",
            ),
        ),
    )

    private fun hydrateAdvice(context: Context) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        _advice.value = _advice.value.map { seed ->
            val ack = sp.getString("advice_ack_${seed.adviceId}", null)
            // A missing local flag defaults to true, so a stored ack without a flag is treated as
            // device-only.
            val local = sp.getBoolean("advice_local_${seed.adviceId}", true)
            // Entries without a stored ack keep their current fields.
            if (ack.isNullOrBlank()) seed else seed.copy(ackAt = ack, localOnly = local)
        }
    }

    private fun persistAdviceAck(context: Context, adviceId: String, ackAt: String?, localOnly: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("advice_ack_$adviceId", ackAt)
            .putBoolean("advice_local_$adviceId", localOnly)
            .apply()
    }

    /**
     * 从服务端拉取结构化医嘱清单并覆盖本机 UI（服务端条目在前，未被覆盖的本机条目在后）。
     * 无会话、请求失败或清单为空时返回 false，本机列表保持不变。
     */
    suspend fun refreshAdvicesFromServer(context: Context, subjectId: String): Boolean {
        hydrate(context)
        // Without a session or subject it returns false before any network call, leaving the list
        // as hydrate restored it.
        if (!ClinicalApi.hasSession(context) || subjectId.isBlank()) return false
        val server = ClinicalApi.advices(context, subjectId).getOrNull() ?: return false
        if (server.isEmpty()) return false
        val demo = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Each body is split into trimmed non-blank lines; if none remain, the summary, or a fixed
        // label when that is also blank, becomes the only line.
        val fromApi = server.map { d ->
            val lines = d.body.lines().map { it.trim() }.filter { it.isNotBlank() }
                .ifEmpty { listOf(d.summary.ifBlank { "结构化医嘱" }) }
            val localAck = demo.getString("advice_ack_${d.adviceId}", null)
            val ackAt = d.ackAt ?: localAck
            // True only when the server has no ack but the device does; if neither has one the
            // result is false, not the data class default of true.
            val localOnly = d.ackAt == null && !localAck.isNullOrBlank()
            // A server ack overwrites the stored local ack, so later hydrates show it as
            // server-confirmed.
            if (d.ackAt != null) persistAdviceAck(context, d.adviceId, d.ackAt, localOnly = false)
            // signedAt keeps the first 16 characters and swaps 'T' for a space, turning a form
            // like yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm.
            StructuredAdviceNotice(
                adviceId = d.adviceId,
                encounterId = d.encounterId.ifBlank { "—" },
                doctorName = "医师",
                signedAt = d.createdAt.take(16).replace('T', ' '),
                lines = lines,
                ackAt = ackAt,
                localOnly = localOnly,
            )
        }
        val apiIds = fromApi.map { it.adviceId }.toSet()
        // Entries the server did not return, such as the built-in list, stay after the server
        // items.
        val remainingSeed = _advice.value.filter { it.adviceId !in apiIds }
        _advice.value = fromApi + remainingSeed
        return true
    }

    /**
     * 用户电子签收结构化医嘱。有会话时优先写服务端；不通时本机兜底并标记为仅本机（localOnly）。
     */
    suspend fun ackAdvice(context: Context, subjectId: String, adviceId: String): String {
        val cur = _advice.value.find { it.adviceId == adviceId }
            ?: return "未找到该条医嘱（本机演示）"
        // Only a server-confirmed ack returns early; a local-only ack falls through to another
        // upload attempt.
        if (cur.ackAt != null && !cur.localOnly) {
            return "已确认已读 · ${cur.ackAt}"
        }
        if (cur.ackAt != null && cur.localOnly) {
            // 仅本机签收过时继续尝试上送
        }
        // A failed call and a missing session both give null, which sends control to the local
        // fallback.
        val serverOk = if (ClinicalApi.hasSession(context) && subjectId.isNotBlank()) {
            ClinicalApi.ackAdvice(context, subjectId, adviceId).getOrNull()
        } else {
            null
        }
        if (serverOk != null) {
            // Uses the server's ack time when present, otherwise the current local time.
            val ackedAt = serverOk.ackAt
                ?: LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
            applyLocalAck(context, adviceId, ackedAt, localOnly = false)
            // The counter only counts first acknowledgements, so upgrading a local ack to a server
            // ack does not add to it again.
            if (cur.ackAt == null) bump(context, "advice_acked")
            return "已确认已读 · $ackedAt（已写服务端）"
        }
        // The device already has an ack and the upload failed again, so the original time is kept
        // instead of stamping a new one.
        if (cur.ackAt != null) {
            return "已确认已读 · ${cur.ackAt}（本机演示）"
        }
        val at = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        applyLocalAck(context, adviceId, at, localOnly = true)
        bump(context, "advice_acked")
        return "已确认已读（本机演示）。联网后将优先写服务端；未发真推送。"
    }

    /**
     * Updates the flow and the preferences together so hydrateAdvice restores the same state after
     * a restart.
     */
    private fun applyLocalAck(context: Context, adviceId: String, ackAt: String, localOnly: Boolean) {
        _advice.update { list ->
            list.map {
                if (it.adviceId == adviceId) it.copy(ackAt = ackAt, localOnly = localOnly) else it
            }
        }
        persistAdviceAck(context, adviceId, ackAt, localOnly)
    }

    fun bump(context: Context, key: String) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing counter starts from 0, so the first bump stores 1.
        val next = sp.getInt("metric_$key", 0) + 1
        sp.edit().putInt("metric_$key", next).apply()
    }

    /**
     * Returns 0 for a key that was never bumped.
     */
    fun metric(context: Context, key: String): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("metric_$key", 0)
}
