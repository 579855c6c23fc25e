/*
 * Submits a consult outcome through ClinicalApi.submitOutcome with trimmed text and reports the
 * result through the caller's callbacks.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import com.vellenex.app.data.clinical.ClinicalApi

/** 提交就诊反馈到后端，成功或失败回调界面。 */
internal suspend fun submitClinicalConsultOutcome(
    context: Context,
    subjectId: String,
    submittedId: String?,
    outcomeScore: Int,
    outcomeNote: String,
    adverse: Boolean,
    adverseDetail: String,
    redFlag: Boolean,
    onOutcomeSavingChange: (Boolean) -> Unit,
    onOutcomeChange: (ClinicalApi.RemoteOutcome) -> Unit,
    toast: (String) -> Unit,
) {
    // A null submittedId is sent as an empty string. On success the returned outcome goes to
    // onOutcomeChange before the toast. On failure the error message is shown, or a fallback if it
    // has none.
    ClinicalApi.submitOutcome(
        context, subjectId,
        submittedId ?: "",
        outcomeScore, outcomeNote.trim(), adverse,
        adverseDetail.trim(), redFlag,
    ).onSuccess { onOutcomeChange(it); toast("反馈已提交，医师随访可见") }
        .onFailure { toast("提交失败：${it.message ?: "请稍后重试"}") }
    // Runs after both the success and failure branches, so the saving flag is cleared either way.
    onOutcomeSavingChange(false)
}
