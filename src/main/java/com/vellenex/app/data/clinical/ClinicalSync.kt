/*
 * Keeps the local MedicalStore cache in step with the remote clinical API, and sends local actions
 * to it: orders, follow-up completion, and encounter submission and cancellation. Most entry
 * points first check for a session and fail with an IllegalStateException when there is none.
 * Several calls retry once after re-binding the subject when the API reports
 * SubjectNotBoundException. Server data is converted to cache types by mapEncounter,
 * mapPrescription and mapOrder, and fmtTime shows timestamps in device-local time. Writes to
 * MedicalStore follow only a successful remote call.
 */
package com.vellenex.app.data.clinical

import android.content.Context
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.medical.ClinicalFollowUp
import com.vellenex.app.data.medical.ClinicalRxOrder
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.ClinicalEncounter
import com.vellenex.app.data.mock.ClinicalValidity
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.mock.Eligibility
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.data.mock.RxAllocation
import com.vellenex.app.data.mock.RxExternalState
import com.vellenex.app.data.mock.RxSource
import com.vellenex.app.data.mock.TcmItem
import com.vellenex.app.data.mock.VerificationStatus
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Syncs medical records between the cloud clinical API and the local
 * [MedicalStore] cache.
 */
object ClinicalSync {
    /**
     * Minute precision with no zone or seconds; fmtTime feeds it instants already shifted to the
     * device's default zone.
     */
    private val timeFmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    /**
     * Null or blank input gives null, so callers can fall back with ?:. Text that Instant.parse
     * rejects is returned unchanged instead of dropped.
     */
    private fun fmtTime(raw: String?): String? {
        if (raw.isNullOrBlank()) return null
        return runCatching {
            Instant.parse(raw).atZone(ZoneId.systemDefault()).format(timeFmt)
        }.getOrDefault(raw)
    }

    /** Pull the latest encounters, records, prescriptions, follow-ups and
     *  orders for [subjectId] into the local cache. Returns a failure if the
     *  user is not signed in. */
    suspend fun refresh(context: Context, subjectId: String): Result<Unit> {
        // Checked before runCatching, so a signed-out user gets this failure with no network call
        // and no cache write.
        if (!ClinicalApi.hasSession(context)) return Result.failure(IllegalStateException("未登录，跳过远端同步"))
        return runCatching {
            // The Result of this bind is not inspected. If the subject is still unbound, each
            // fetch below catches SubjectNotBoundException and binds before its single retry.
            ClinicalApi.bindSubject(context, subjectId)
            // All five fetches finish before anything is written. A failure in any of them is
            // thrown by getOrThrow and captured by runCatching, so the cache is left as it was.
            val encounters = fetchWithBindingRetry(context, subjectId) {
                ClinicalApi.encounters(context, subjectId).getOrThrow()
            }
            val records = fetchWithBindingRetry(context, subjectId) {
                ClinicalApi.records(context, subjectId).getOrThrow()
            }
            val prescriptions = fetchWithBindingRetry(context, subjectId) {
                ClinicalApi.prescriptions(context, subjectId).getOrThrow()
            }
            val followUps = fetchWithBindingRetry(context, subjectId) {
                ClinicalApi.followUps(context, subjectId).getOrThrow()
            }
            val remoteOrders = fetchWithBindingRetry(context, subjectId) {
                ClinicalApi.rxOrders(context, subjectId).getOrThrow()
            }

            // If two records share an encounterId, the later one in the list wins. Encounters with
            // no record get null and a status-only summary.
            val recordsByEncounter = records.associateBy { it.encounterId }
            val cEnc = encounters.map { mapEncounter(it, recordsByEncounter[it.id]) }
            val cRx = prescriptions.map { mapPrescription(it) }
            MedicalStore.upsertRemote(cEnc, cRx, subjectId = subjectId)
            // A follow-up whose subjectId comes back blank is assigned to the subject being
            // refreshed.
            MedicalStore.upsertRemoteFollowUps(followUps.map {
                ClinicalFollowUp(
                    id = it.taskId,
                    title = it.title,
                    method = it.method,
                    dueDate = it.dueDate,
                    done = it.done,
                    subjectId = it.subjectId.ifBlank { subjectId },
                )
            })
            MedicalStore.upsertRemoteOrders(remoteOrders.map { mapOrder(it) })

            // The cursor is read before the call, so only events after the stored position are
            // requested.
            val after = ClinicalEventCursor.loadAfter(context, subjectId)
            // A failed event fetch is ignored and does not fail the refresh. The cursor advances
            // only when at least one event arrives.
            ClinicalApi.events(context, subjectId, after).onSuccess { events ->
                if (events.isNotEmpty()) {
                    ClinicalEventCursor.advance(context, subjectId, events)
                }
            }

            // Runs after the cache writes above. A count of zero triggers neither the notice nor
            // the analytics event.
            val applied = PhysicianPlanUpgrade.applyFromRemote(context, subjectId)
            if (applied > 0) {
                PlanUpgradeNotice.offer(applied)
                FsAnalytics.track("plan_upgrade_applied", mapOf("n" to applied))
            }
        }
    }

    /**
     * Runs block, and on SubjectNotBoundException binds the subject and runs block once more. A
     * bind failure is thrown by getOrThrow, and a second not-bound error propagates. Any other
     * exception from the first attempt propagates without a retry.
     */
    private suspend fun <T> fetchWithBindingRetry(
        context: Context,
        subjectId: String,
        block: suspend () -> T,
    ): T {
        return try {
            block()
        } catch (_: ClinicalApi.SubjectNotBoundException) {
            ClinicalApi.bindSubject(context, subjectId).getOrThrow()
            block()
        }
    }

    suspend fun createOrder(
        context: Context,
        prescriptionId: String,
        subjectId: String,
        addressText: String,
    ): Result<Unit> {
        if (!ClinicalApi.hasSession(context)) {
            return Result.failure(IllegalStateException("未登录，无法提交购药申请"))
        }
        // Uses the same one-retry pattern as fetchWithBindingRetry, but on Results. A failed bind
        // is returned as the overall result in place of the order error.
        val result = ClinicalApi.createRxOrder(context, prescriptionId, subjectId, addressText)
            .let { r ->
                if (r.exceptionOrNull() is ClinicalApi.SubjectNotBoundException) {
                    val bind = ClinicalApi.bindSubject(context, subjectId)
                    if (bind.isFailure) return bind
                    ClinicalApi.createRxOrder(context, prescriptionId, subjectId, addressText)
                } else r
            }
        // Only a successful order reaches the cache; on failure the exception passes through
        // unchanged.
        return result.map { MedicalStore.upsertRemoteOrder(mapOrder(it)) }
    }

    /**
     * updatedAt shows local time when it parses. A blank value stays as received through the ?:
     * fallback.
     */
    private fun mapOrder(it: ClinicalApi.RemoteRxOrder): ClinicalRxOrder =
        ClinicalRxOrder(
            id = it.id,
            prescriptionId = it.prescriptionId,
            status = it.status,
            note = it.note,
            addressText = it.addressText,
            updatedAt = fmtTime(it.updatedAt) ?: it.updatedAt,
            subjectId = it.subjectId,
        )

    /**
     * There is no session check or bind retry here. The cached flag changes only after the remote
     * update succeeds.
     */
    suspend fun setFollowUpDone(
        context: Context,
        subjectId: String,
        taskId: String,
        done: Boolean,
    ): Result<Unit> = ClinicalApi.setFollowUpDone(context, subjectId, taskId, done)
        .onSuccess { MedicalStore.setFollowUpDone(taskId, done) }

    /**
     * Submit an encounter to the cloud for the current subject. On success,
     * replaces the local entry under [localId] with the cloud encounter and
     * returns the cloud encounter id. On failure the local entry is left as
     * is and the error is returned.
     */
    suspend fun submit(
        context: Context,
        localId: String,
        doctorId: String,
        doctorName: String,
        org: String,
        reason: String,
        evidenceRefs: List<String>,
        documents: List<String>,
        diseaseId: String? = null,
        // Optional intake fields, empty by default.
        chiefComplaint: String = "",
        presentIllness: String = "",
        pastHistory: String = "",
        medication: String = "",
        questions: List<String> = emptyList(),
        symptomDiary: String = "",
    ): Result<String> {
        if (!ClinicalApi.hasSession(context)) {
            return Result.failure(IllegalStateException("未登录，申请仅保存在本机"))
        }
        // The subject comes from the active session, not a parameter, so it is whichever subject
        // is current at call time.
        val subjectId = SubjectSession.currentId.value
        // Any exception while reading the current subject gives a null name instead of aborting
        // the submission.
        val patientName = runCatching { SubjectSession.current.name }.getOrNull()

        var result = send(
            context, subjectId, patientName, doctorId, org, reason, evidenceRefs, documents, diseaseId,
            chiefComplaint, presentIllness, pastHistory, medication, questions, symptomDiary,
        )
        // Retried at most once, after a bind. A failed bind returns its own error, and the first
        // send's error is dropped.
        if (result.exceptionOrNull() is ClinicalApi.SubjectNotBoundException) {
            ClinicalApi.bindSubject(context, subjectId).onFailure { return Result.failure(it) }
            result = send(
                context, subjectId, patientName, doctorId, org, reason, evidenceRefs, documents, diseaseId,
                chiefComplaint, presentIllness, pastHistory, medication, questions, symptomDiary,
            )
        }
        // With no record passed, the replacement shows the status-based summary until a later
        // refresh pairs it with a signed record.
        return result.map { e ->
            MedicalStore.replaceEncounter(localId, mapEncounter(e, null))
            e.id
        }
    }

    /**
     * Forwards every field unchanged, so the retry in submit repeats the identical request.
     */
    private suspend fun send(
        context: Context,
        subjectId: String,
        patientName: String?,
        doctorId: String,
        org: String,
        reason: String,
        evidenceRefs: List<String>,
        documents: List<String>,
        diseaseId: String?,
        chiefComplaint: String,
        presentIllness: String,
        pastHistory: String,
        medication: String,
        questions: List<String>,
        symptomDiary: String,
    ): Result<ClinicalApi.RemoteEncounter> = ClinicalApi.submitEncounter(
        context, subjectId, patientName, doctorId, org, reason, evidenceRefs, documents, diseaseId,
        chiefComplaint, presentIllness, pastHistory, medication, questions, symptomDiary,
    )

    /**
     * Cancel an encounter in the cloud. On success, upserts the cloud result
     * into the local cache.
     */
    suspend fun cancel(context: Context, encounterId: String): Result<Unit> {
        if (!ClinicalApi.hasSession(context)) {
            return Result.failure(IllegalStateException("未登录，无法取消远端申请"))
        }
        // Upserts only the returned encounter, with no prescriptions and mergePrescriptions =
        // false. It is filed under the server's subjectId rather than the session's.
        return ClinicalApi.cancelEncounter(context, encounterId).map { e ->
            MedicalStore.upsertRemote(listOf(mapEncounter(e, null)), emptyList(), mergePrescriptions = false, subjectId = e.subjectId)
        }
    }

    /** Fetch the event timeline for [subjectId]. Returns a failure if the
     *  user is not signed in. */
    suspend fun events(
        context: Context,
        subjectId: String,
    ): Result<List<ClinicalApi.RemoteEvent>> {
        if (!ClinicalApi.hasSession(context)) {
            return Result.failure(IllegalStateException("未登录，跳过事件同步"))
        }
        // No cursor is passed, and the result is returned without touching the cache or the stored
        // cursor.
        return ClinicalApi.events(context, subjectId)
    }

    /** 清空事件游标后重新执行完整同步。 */
    suspend fun replaySubject(context: Context, subjectId: String): Result<Unit> {
        // Rejected before the cursor is cleared, so a blank id never wipes cursor state.
        if (subjectId.isBlank()) return Result.failure(IllegalArgumentException("缺少 subject_id"))
        // Must run before refresh, which reads the cursor through ClinicalEventCursor.loadAfter.
        ClinicalEventCursor.clear(context, subjectId)
        return refresh(context, subjectId)
    }

    /** Map a server encounter (plus optional signed record) onto the local
     *  cache shape. With a record the summary is built from it; otherwise a
     *  status summary is used. */
    private fun mapEncounter(e: ClinicalApi.RemoteEncounter, r: ClinicalApi.RemoteRecord?): ClinicalEncounter {
        // The raw status is parsed once and reused for both the consult status and eligibility.
        // Anything not eligible is shown as Pending.
        val server = EncounterStatusContract.fromServer(e.status)
        val consult = EncounterStatusContract.toConsultStatus(server)
        val orgEligibility = if (EncounterStatusContract.isEligible(server)) {
            Eligibility.Eligible
        } else {
            Eligibility.Pending
        }

        // With a record, the optional sections are added only when non-blank, while syndrome and
        // treatment are always written. For example, a record with blank fourExam and advice gives
        // complaint, syndrome/treatment, formula and follow-up, then doctor, org and version in
        // the closing parenthesis.
        val (summary, syndrome, treatment) = if (r != null) {
            val s = buildString {
                if (r.chiefComplaint.isNotBlank()) append("主诉：").append(r.chiefComplaint).append("。")
                if (r.fourExam.isNotBlank()) append("四诊：").append(r.fourExam).append("。")
                append("证型：").append(r.syndrome).append("；治法：").append(r.treatment).append("。")
                if (r.formula.isNotBlank()) append("方药：").append(r.formula).append("。")
                if (r.advice.isNotBlank()) append("医嘱：").append(r.advice).append("。")
                if (r.followUp.isNotBlank()) append("随访：").append(r.followUp)
                append("（医师：").append(r.doctorName).append(" · ").append(r.org)
                    .append(" · 第 ").append(r.version).append(" 版）")
            }
            // Syndrome and treatment become one-element lists when present and non-blank,
            // otherwise empty.
            Triple(
                s,
                r.syndrome?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList(),
                r.treatment?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList(),
            )
        } else {
            // Without a record, the text depends only on the consult status, and unlisted statuses
            // share the default line. For Consulting, a fixed wording replaces acceptedAt when it
            // is null or blank.
            val s = when (consult) {
                ConsultStatus.Consulting ->
                    "医师已接诊（${fmtTime(e.acceptedAt) ?: "刚刚"}），医案与处方签署后会在此更新。"
                ConsultStatus.Referred -> "本次就诊已转诊，请按医师指引继续。"
                ConsultStatus.Cancelled -> "本次复诊申请已取消。"
                ConsultStatus.Completed -> "本次就诊已完成；医案、处方与随访以医师签署内容为准。"
                else -> "资料已送达合作机构，等待医师接诊；签署前不生成结论。"
            }
            Triple(s, emptyList<String>(), emptyList<String>())
        }

        // evidenceRefs merges the encounter's evidence references and documents into one list. A
        // null doctorId becomes an empty string, and signedAt prefers the encounter's time over
        // the record's.
        return ClinicalEncounter(
            id = e.id,
            patientId = e.subjectId,
            org = e.org,
            orgTier = e.orgTier,
            doctorId = e.doctorId ?: "",
            eligibility = orgEligibility,
            reason = e.reason,
            evidenceRefs = e.evidenceRefs + e.documents,
            consultationRecord = summary,
            diagnosisRefs = syndrome,
            clinicalPlanRefs = treatment,
            status = consult,
            signedAt = fmtTime(e.signedAt ?: r?.signedAt),
            diseaseId = e.diseaseId,
            submittedAt = fmtTime(e.createdAt),
            doctorName = e.doctorName,
            doctorDept = e.doctorDept,
            doctorTitle = e.doctorTitle,
            chiefComplaint = e.chiefComplaint,
            presentIllness = e.presentIllness,
            pastHistory = e.pastHistory,
            medication = e.medication,
            questions = e.questions,
            symptomDiary = e.symptomDiary,
        )
    }

    /**
     * Every cloud prescription is tagged internal electronic and clinically Valid, with
     * verification NotApplicable and a zeroed allocation. Only the pharmacy review status comes
     * from the server, via RxStatusContract. signedAt is built from issuedAt, so both show the
     * same local time.
     */
    @Throws(IOException::class)
    private fun mapPrescription(rx: ClinicalApi.RemotePrescription): Prescription = Prescription(
        id = rx.id,
        source = RxSource.InternalElectronic,
        patientId = rx.subjectId,
        encounterId = rx.encounterId,
        doctorName = rx.doctorName,
        issuedAt = fmtTime(rx.issuedAt),
        signedAt = fmtTime(rx.issuedAt),
        validUntil = rx.validUntil,
        clinicalValidity = ClinicalValidity.Valid,
        verificationStatus = VerificationStatus.NotApplicable,
        pharmacyReviewStatus = RxStatusContract.toPharmacyReviewStatus(
            RxStatusContract.fromServer(rx.reviewStatus),
        ),
        reviewNote = rx.reviewNote,
        allocation = RxAllocation(0, 0, 0, RxExternalState.NotApplicable, null),
        tcmItems = rx.items.map {
            // Keeps the dose's number as written, decimal point and range included, so "15克"
            // becomes "15", "1.5g" stays "1.5" and "10-15克" stays "10-15". A dose with no digits
            // becomes "0". A blank unit defaults to "g", a non-positive per-item dose count
            // falls back to the prescription's count, and a blank usage takes the prescription's
            // usage text.
            TcmItem(it.name, it.processing, Regex("""\d+(\.\d+)?(\s*[-~～至]\s*\d+(\.\d+)?)?""").find(it.dose)?.value ?: "0",
                it.unit.ifBlank { "g" }, if (it.doses > 0) it.doses else rx.doses,
                null, it.usage.ifBlank { rx.usageText }, it.amountFen)
        },
        amountFen = rx.amountFen,
    )
}
