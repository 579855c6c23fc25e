package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ClinicalApi {

    /**
     * Runs on the IO dispatcher. Any exception thrown while loading comes back as Result.failure
     * instead of propagating to the caller.
     */
    suspend fun exam(context: Context, subjectId: String): Result<RemoteExam> = withContext(Dispatchers.IO) {
        runCatching { loadExam(context, subjectId) }
    }

    /** 基于处方生成订单 */
    suspend fun createRxOrder(
        context: Context,
        prescriptionId: String,
        subjectId: String,
        addressText: String,
    ): Result<RemoteRxOrder> = withContext(Dispatchers.IO) {
        runCatching {
            loadRxOrder(context, prescriptionId, subjectId, addressText)
        }
    }

    suspend fun rxOrders(context: Context, subjectId: String): Result<List<RemoteRxOrder>> =
        withContext(Dispatchers.IO) { runCatching { loadRxOrders(context, subjectId) } }

    /**
     * A null array gives an empty list. Blank entries are dropped, so ["a", "", " "] yields ["a"].
     */
    private fun JSONArray?.strings(): List<String> {
        if (this == null) return emptyList()
        return (0 until length()).mapNotNull { i ->
            optString(i).takeIf { it.isNotBlank() }
        }
    }

    /**
     * Android's optString turns a JSON null into the text "null". The fields filtered with it !=
     * "null" therefore drop that text as well as blanks. Some of them become null, and those
     * ending in ?: "" become an empty string.
     */
    private fun JSONObject.parseEncounter(): RemoteEncounter = RemoteEncounter(
        id = optString("encounter_id"),
        subjectId = optString("subject_id"),
        subjectName = optString("subject_name").takeIf { it.isNotBlank() },
        doctorId = optString("doctor_id").takeIf { it.isNotBlank() },
        doctorName = optString("doctor_name").takeIf { it.isNotBlank() && it != "null" },
        doctorDept = optString("doctor_dept").takeIf { it.isNotBlank() && it != "null" },
        doctorTitle = optString("doctor_title").takeIf { it.isNotBlank() && it != "null" },
        org = optString("org"),
        orgTier = optString("org_tier").takeIf { it.isNotBlank() && it != "null" } ?: "",
        status = optString("status"),
        reason = optString("reason"),
        chiefComplaint = optString("chief_complaint").takeIf { it.isNotBlank() && it != "null" } ?: "",
        presentIllness = optString("present_illness").takeIf { it.isNotBlank() && it != "null" } ?: "",
        pastSummary = optString("past_history").takeIf { it.isNotBlank() && it != "null" } ?: "",
        recent = optString("medication").takeIf { it.isNotBlank() && it != "null" } ?: "",
        questions = optJSONArray("questions").strings(),
        symptomDiary = optString("symptom_diary").takeIf { it.isNotBlank() && it != "null" } ?: "",
        evidenceRefs = optJSONArray("evidence_refs").strings(),
        documentTitles = optJSONArray("documents").strings(),
        diseaseId = optString("disease_id"),
        createdAt = optString("created_at"),
        acceptedAt = optString("accepted_at").takeIf { it.isNotBlank() },
        signedAt = optString("signed_at").takeIf { it.isNotBlank() },
    )

    /**
     * Missing text fields read as "". A missing or non-numeric version reads as 1.
     */
    private fun JSONObject.parseRecord(): RemoteRecord = RemoteRecord(
        id = optString("record_id"),
        encounterId = optString("encounter_id"),
        subjectId = optString("subject_id"),
        doctorName = optString("doctor_name"),
        org = optString("org"),
        version = optInt("version", 1),
        chiefComplaint = optString("chief_complaint"),
        presentIllness = optString("present_illness"),
        fourExam = optString("four_exam"),
        syndrome = optString("syndrome"),
        treatment = optString("treatment"),
        formula = optString("formula"),
        advice = optString("advice"),
        followUp = optString("follow_up"),
        signedAt = optString("signed_at"),
    )

    /**
     * A missing "items" array gives an empty item list. An element that is not an object makes
     * getJSONObject throw, which fails the whole prescription parse. Missing numbers such as doses
     * and amount_fen read as 0, and unit falls back to "g". The doses and usage_text keys fill
     * totalDoses and usage.
     */
    private fun JSONObject.parsePrescription(): RemotePrescription {
        val items = optJSONArray("items") ?: JSONArray()
        return RemotePrescription(
            id = optString("prescription_id"),
            encounterId = optString("encounter_id"),
            subjectId = optString("subject_id"),
            doctorName = optString("doctor_name"),
            org = optString("org"),
            status = optString("status"),
            reviewStatus = optString("review_status"),
            reviewNote = optString("review_note").takeIf { it.isNotBlank() },
            items = List(items.length()) { i ->
                items.getJSONObject(i).let { item ->
                    RemoteRxItem(
                        name = item.optString("name"),
                        processing = item.optString("processing"),
                        dose = item.optString("dose"),
                        unit = item.optString("unit", "g"),
                        doses = item.optInt("doses"),
                        usage = item.optString("usage"),
                        amountFen = item.optInt("amount_fen"),
                    )
                }
            },
            totalDoses = optInt("doses"),
            amountFen = optInt("amount_fen"),
            usage = optString("usage_text"),
            validUntil = optString("valid_until").takeIf { it.isNotBlank() },
            issuedAt = optString("issued_at"),
        )
    }

    /**
     * A missing size reads as 0.
     */
    private fun JSONObject.parseAttachment(): RemoteAttachment = RemoteAttachment(
        id = optString("attachment_id"),
        encounterId = optString("encounter_id"),
        fileName = optString("file_name"),
        mime = optString("mime"),
        size = optInt("size"),
        createdAt = optString("created_at"),
    )

    /**
     * Missing four_exam or hdeb arrays give empty lists. Unlike strings(), findings keep blank
     * entries. Absent keys fall back to quality_tone "ok", source "医师采集" and available true.
     */
    private fun JSONObject.parseExam(): RemoteExam {
        val four = optJSONArray("four_exam") ?: JSONArray()
        val hdeb = optJSONArray("hdeb") ?: JSONArray()
        return RemoteExam(
            encounterId = optString("encounter_id").takeIf { it.isNotBlank() },
            fourExam = List(four.length()) { i ->
                four.getJSONObject(i).let { item ->
                    val fArr = item.optJSONArray("findings") ?: JSONArray()
                    RemoteExamFour(
                        kind = item.optString("kind"),
                        findings = List(fArr.length()) { j -> fArr.optString(j) },
                        qualityTone = item.optString("quality_tone", "ok"),
                        source = item.optString("source", "医师采集"),
                        capturedAt = item.optString("captured_at"),
                    )
                }
            },
            hdeb = List(hdeb.length()) { i ->
                hdeb.getJSONObject(i).let { item ->
                    RemoteExamHdeb(
                        domain = item.optString("domain"),
                        label = item.optString("label"),
                        value = item.optString("value"),
                        available = item.optBoolean("available", true),
                    )
                }
            },
            savedAt = optString("saved_at").takeIf { it.isNotBlank() },
        )
    }
}
