/*
 * Runs a clinical replay for the current subject and then updates the UI. After the suspend call
 * it clears the busy flag, writes a timestamped outcome record to preferences and shows a message.
 */
package com.vellenex.app.ui.admin

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.data.clinical.ClinicalSync

/** Replays the subject's clinical records, stores the outcome in [prefs] and reports it via [toast]. */
internal suspend fun replayAndRefresh(
    context: Context,
    prefs: SharedPreferences,
    toast: (String) -> Unit,
    subjectId: State<String>,
    replayBusy: MutableState<Boolean>,
) {
    // subjectId.value is read here and again for the record, so the two reads can differ if the
    // state changes while this call is suspended.
    val result = ClinicalSync.replaySubject(context, subjectId.value)
    // The busy flag is cleared for both a successful and a failed result.
    replayBusy.value = false
    // The stored record has the form replay@<subject>@<millis>@ok|fail, for example
    // replay@S1@1234@fail. apply() writes it asynchronously.
    prefs.edit()
        .putString(
            "last_replay_action",
            "replay@" + subjectId.value + "@" + System.currentTimeMillis() + "@" +
                (if (result.isSuccess) "ok" else "fail"),
        )
        .apply()
    toast(
        if (result.isSuccess) {
            "已重放并刷新诊疗记录"
        } else {
            // Falls back to a fixed failure text when the exception has no message.
            result.exceptionOrNull()?.message ?: "重放失败"
        },
    )
}
