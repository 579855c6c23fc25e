/*
 * Keeps the app's clinical data in memory as one shared singleton, with four observable lists:
 * encounters, prescriptions, follow-up reminders and prescription orders. Encounters and
 * prescriptions start from MockMedical seed data; follow-ups and orders start empty. Remote sync
 * calls replace or prepend entries, while private id sets record which encounters and
 * prescriptions came from the remote source and which encounters were submitted locally and are
 * still pending. clearForRhinitis and upsertRemote use those sets to decide what to keep. A
 * locally submitted encounter stays pending from submitConsult until replaceEncounter swaps it for
 * the remote copy or removeEncounter withdraws it.
 */
package com.vellenex.app.data.medical

import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.mock.ClinicalEncounter
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.mock.Eligibility
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.mock.Prescription
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object MedicalStore {
    /**
     * Holds the mock encounters until clearLocal, clearForRhinitis or upsertRemote replaces them.
     */
    private val _encounters = MutableStateFlow(MockMedical.encounters)
    val encounters: StateFlow<List<ClinicalEncounter>> = _encounters.asStateFlow()

    private val _prescriptions = MutableStateFlow(MockMedical.prescriptions)
    val prescriptions: StateFlow<List<Prescription>> = _prescriptions.asStateFlow()

    private val _followUps = MutableStateFlow<List<ClinicalFollowUp>>(emptyList())
    val followUps: StateFlow<List<ClinicalFollowUp>> = _followUps.asStateFlow()

    private val _rxOrders = MutableStateFlow<List<ClinicalRxOrder>>(emptyList())
    val rxOrders: StateFlow<List<ClinicalRxOrder>> = _rxOrders.asStateFlow()

    /** 用远端复查提醒整体替换本地列表 */
    fun upsertRemoteFollowUps(items: List<ClinicalFollowUp>) {
        _followUps.value = items
    }

    /** 完成/取消复查提醒状态 */
    fun setFollowUpDone(id: String, done: Boolean) {
        // An unknown id leaves every entry unchanged, and every entry with a matching id gets the
        // new flag.
        _followUps.update { list -> list.map { if (it.id == id) it.copy(done = done) else it } }
    }

    /** 用远端开嘱记录整体替换本地列表 */
    fun upsertRemoteOrders(items: List<ClinicalRxOrder>) {
        _rxOrders.value = items
    }

    /** 插入或替换单条开嘱，置于列表首位 */
    fun upsertRemoteOrder(order: ClinicalRxOrder) {
        // Any older entry with the same id is dropped, so ids stay unique. For example, [b, a]
        // upserted with a' becomes [a', b].
        _rxOrders.update { list -> listOf(order) + list.filter { it.id != order.id } }
    }

    /** 是否已接入远端就诊数据 */
    private var remoteMode = false

    /** 远端就诊 id 集合，用于 clearForRhinitis 根据 id 是否在远端集合判断来源 */
    private var remoteEncounterIds: Set<String> = emptySet()
    /** 远端处方 id 集合 */
    private var remotePrescriptionIds: Set<String> = emptySet()
    /** 本地提交但尚未被远端 id 替换的待评估就诊 */
    private val pendingLocalEncounterIds = mutableSetOf<String>()

    /**
     * 清空全部就诊、处方、复查提醒与开嘱数据，并退出 remoteMode。
     */
    fun clearLocal() {
        remoteMode = false
        remoteEncounterIds = emptySet()
        remotePrescriptionIds = emptySet()
        pendingLocalEncounterIds.clear()
        _encounters.value = emptyList()
        _prescriptions.value = emptyList()
        _followUps.value = emptyList()
        _rxOrders.value = emptyList()
    }

    /**
     * 进入慢病患者（鼻炎）视角时清除无关的预填数据。
     * remoteMode 下只保留远端就诊与本地待评估就诊、以及远端处方；否则清空就诊、处方与复查提醒。
     */
    fun clearForRhinitis() {
        if (remoteMode) {
            // Keeps an encounter if it is known remotely or still pending locally. Mock or other
            // local entries are dropped.
            _encounters.update { list -> list.filter { it.id in remoteEncounterIds || it.id in pendingLocalEncounterIds } }
            _prescriptions.update { list -> list.filter { it.id in remotePrescriptionIds } }
        } else {
            _encounters.value = emptyList()
            _prescriptions.value = emptyList()
            _followUps.value = emptyList()
        }
    }

    /**
     * 用远端就诊覆盖本地列表，保留尚未同步的本地待评估就诊（subjectId 非空时仅保留该患者的）；
     * mergePrescriptions 为 true 时一并覆盖处方。
     */
    fun upsertRemote(
        encounters: List<ClinicalEncounter>,
        prescriptions: List<Prescription>,
        mergePrescriptions: Boolean = true,
        subjectId: String? = null,
    ) {
        remoteMode = true
        // Replaces the id set outright, so ids from earlier syncs are forgotten.
        remoteEncounterIds = encounters.map { it.id }.toSet()
        // Keeps only pending local encounters that the new remote list lacks. For example, with
        // pending {ec-1, ec-2}, remote ids {ec-2} and a matching subject, only ec-1 survives.
        // Pending entries for other subjects leave the list, but their ids stay in
        // pendingLocalEncounterIds.
        val localPending = _encounters.value.filter {
            it.id in pendingLocalEncounterIds &&
                it.id !in remoteEncounterIds &&
                (subjectId == null || it.patientId == subjectId)
        }
        // Remote encounters come first and surviving pending encounters follow in their previous
        // order.
        _encounters.value = encounters + localPending
        // When false, the prescription list and remotePrescriptionIds keep their previous values.
        if (mergePrescriptions) {
            remotePrescriptionIds = prescriptions.map { it.id }.toSet()
            _prescriptions.value = prescriptions
        }
    }

    /** 插入或替换一条远端就诊，置于列表首位。 */
    fun upsertRemoteEncounter(encounter: ClinicalEncounter) {
        remoteMode = true
        // Adds to the existing set instead of replacing it, so ids from the last full sync still
        // count as remote.
        remoteEncounterIds = remoteEncounterIds + encounter.id
        _encounters.update { list -> listOf(encounter) + list.filterNot { it.id == encounter.id } }
    }

    /** 用远端就诊替换本地临时 id 的就诊，置于列表首位。 */
    fun replaceEncounter(localId: String, remote: ClinicalEncounter) {
        pendingLocalEncounterIds.remove(localId)
        remoteMode = true
        remoteEncounterIds = remoteEncounterIds + remote.id
        // Removes both the temporary local entry and any earlier copy of the remote one before
        // putting the remote one at the front.
        _encounters.update { list -> listOf(remote) + list.filterNot { it.id == localId || it.id == remote.id } }
    }

    /** 资料提交 → 复诊，状态「已提交」、适宜性「待评估」，返回本地临时 id。
     *  extraDocs 并入 evidenceRefs；结构化挂号表单字段一并写入就诊记录。 */
    fun submitConsult(
        doctorId: String,
        reason: String,
        evidenceRefs: List<String>,
        extraDocs: List<String> = emptyList(),
        diseaseId: String? = null,
        chiefComplaint: String = "",
        presentIllness: String = "",
        pastHistory: String = "",
        medication: String = "",
        questions: List<String> = emptyList(),
        symptomDiary: String = "",
    ): String {
        // The temporary id is "ec-" followed by the current epoch milliseconds.
        val id = "ec-${System.currentTimeMillis()}"
        // Falls back to a generic institution label when the doctor id is not among the mock
        // doctors.
        val org = MockMedical.doctors.firstOrNull { it.id == doctorId }?.org ?: "合作医疗机构"
        val e = ClinicalEncounter(
            id = id,
            patientId = SubjectSession.currentId.value,
            org = org,
            doctorId = doctorId,
            eligibility = Eligibility.Pending,
            reason = reason,
            evidenceRefs = evidenceRefs + extraDocs,
            consultationRecord = "资料已提交，尚未形成接诊记录；医师确认适宜后方可进入接诊。",
            diagnosisRefs = emptyList(),
            clinicalPlanRefs = emptyList(),
            status = ConsultStatus.Submitted,
            signedAt = null,
            diseaseId = diseaseId.orEmpty(),
            submittedAt = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
            chiefComplaint = chiefComplaint,
            presentIllness = presentIllness,
            pastHistory = pastHistory,
            medication = medication,
            questions = questions,
            symptomDiary = symptomDiary,
        )
        // The new encounter is placed before all existing ones.
        _encounters.update { listOf(e) + it }
        // Registering the id is what lets upsertRemote and clearForRhinitis keep this encounter
        // until replaceEncounter or removeEncounter takes it out.
        pendingLocalEncounterIds.add(id)
        return id
    }

    /** 撤回本地插入的就诊。 */
    fun removeEncounter(id: String) {
        pendingLocalEncounterIds.remove(id)
        _encounters.update { list -> list.filterNot { it.id == id } }
    }

    /** 更新适宜性并联动就诊状态：待评估/适宜为已提交，转线下为已转诊。 */
    fun updateEligibility(id: String, eligibility: Eligibility) {
        _encounters.update { list ->
            list.map {
                if (it.id != id) it else it.copy(
                    eligibility = eligibility,
                    status = when (eligibility) {
                        // Both Pending and Eligible map to Submitted, and only ReferredPhysical
                        // moves the status to Referred. The when is used as a value, so Kotlin
                        // requires it to cover every Eligibility case.
                        Eligibility.Pending, Eligibility.Eligible -> ConsultStatus.Submitted
                        Eligibility.ReferredPhysical -> ConsultStatus.Referred
                    },
                )
            }
        }
    }
}
