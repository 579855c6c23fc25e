/*
 * Sends the edited nickname, gender and age to the server and, only after the server accepts them,
 * mirrors the same values into the local session and closes the sheet.
 */
package com.vellenex.app.ui.me

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.subject.SubjectSession

/**
 * 保存资料：updateProfile → 成功才把 nick/gender/age 写回 SubjectSession → 关弹层+toast，失败 toast；最后恢复 saving。
 */
suspend fun saveProfile(
    context: Context,
    ageValue: Int,
    profileName: MutableState<String>,
    profileGender: MutableState<String>,
    toast: (String) -> Unit,
    profileSheet: MutableState<Boolean>,
    profileSaving: MutableState<Boolean>,
) {
    // Trimmed once so that the API and SubjectSession receive the same string, e.g. " ab " becomes
    // "ab".
    val nick = profileName.value.trim()
    val gen = profileGender.value
    ProductionApi.updateProfile(context, nick, gen, ageValue)
        .onSuccess {
            SubjectSession.setSelfIdentity(nick, gen, ageValue)
            profileSheet.value = false; toast("资料已更新")
        }
        .onFailure { e -> toast(e.message ?: "保存失败，请稍后再试") }
    profileSaving.value = false
}
