/*
 * Replays one clinical subject through ClinicalSync, then clears the busy flag, logs the outcome
 * to preferences and reports it by toast.
 */
package com.vellenex.app.ui.admin

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellenex.app.data.clinical.ClinicalSync

internal suspend fun replaySubjectAndRefresh(
    context: Context,
    prefs: SharedPreferences,
    toast: (String) -> Unit,
    subjectId: State<String>,
    replayBusy: MutableState<Boolean>,
) {
    val r = ClinicalSync.replaySubject(context, subjectId.value)
    // Cleared on both success and failure, because the returned Result is inspected instead of
    // thrown.
    replayBusy.value = false
    // The stored value has the form replay@subject@epoch-millis@ok or fail. The subject id is read
    // again after the suspending call.
    prefs.edit().putString(
        "last_replay_action",
        "replay@${subjectId.value}@${System.currentTimeMillis()}@${if (r.isSuccess) "ok" else "fail"}",
    ).apply()
    toast(if (r.isSuccess) "已重放并刷新诊疗记录" else (r.exceptionOrNull()?.message ?: "重放失败"))
}
