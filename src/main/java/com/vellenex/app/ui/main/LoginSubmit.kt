/*
 * Submits the login or registration form and reacts to the outcome. One of three server calls is
 * picked from the mode and the password toggle. On success the session nickname and identity are
 * stored, an access-log entry is written, the screen moves to the purpose step and data for the
 * subject "sub-001" is refreshed. On failure a log entry is written and some server messages flip
 * the form between login and register.
 */
package com.vellenex.app.ui.main

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.core.account.LocalAccountScope
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.privacy.AccessLogStore

/**
 * Reads and writes the screen's state holders directly, so the screen updates from the changes
 * made here.
 */
internal suspend fun submitLogin(
    context: Context,
    mode: MutableState<String>,
    phone: MutableState<String>,
    code: MutableState<String>,
    password: MutableState<String>,
    nickname: MutableState<String>,
    usePassword: MutableState<Boolean>,
    toast: (String) -> Unit,
    step: MutableState<String>,
    submitting: MutableState<Boolean>
) {
    // A mode of "register" always registers, even if usePassword is true; in any other mode,
    // usePassword true picks password login and false picks SMS login.
    val result = if (mode.value == "register") {
        ProductionApi.register(context, phone.value, code.value, password.value, nickname.value)
    } else if (usePassword.value) {
        ProductionApi.loginByPassword(context, phone.value, password.value)
    } else {
        ProductionApi.loginBySms(context, phone.value, code.value)
    }
    result.onSuccess { session ->
        ProductionApi.saveNickname(context, session.nickname)
        LocalAccountScope.onAccountKnown(context, phone.value)
        SubjectSession.setSelfIdentity(session.nickname, null, null)
        AccessLogStore.log(
            "本人",
            "sub-001",
            session.nickname ?: "本人",
            "登录成功（${loginMethodLabel(mode.value, usePassword.value)} · ${maskPhone(phone.value)}）",
            "账号本人操作",
            "已通过手机号与${if (usePassword.value) "密码" else "短信验证码"}核对",
            "login_success"
        )
        toast("登录成功")
        // fetchMe below replaces the identity set above, adding gender and age and falling back to
        // the session nickname when the server sends none; if it fails, the earlier identity with
        // null gender and age remains.
        step.value = "purpose"
        ClinicalSync.refresh(context, "sub-001")
        JourneyStore.requestServerSync("sub-001")
        // 登录后拉取真实身份（拿不到服务端就留空，绝不造数）
        ProductionApi.fetchMe(context).onSuccess { me ->
            SubjectSession.setSelfIdentity(me.nickname ?: session.nickname, me.gender, me.age)
        }
    }.onFailure { error ->
        val msg = error.message ?: "操作失败"
        AccessLogStore.log(
            "本人",
            "sub-001",
            "本人",
            "登录失败（${loginMethodLabel(mode.value, usePassword.value)} · ${maskPhone(phone.value)}）：${msg.take(60)}",
            "账号本人操作",
            "未通过核对，未建立登录记录",
            "login_failure"
        )
        // A register attempt failing with "已注册" switches to login, and a login failing with "未注册"
        // switches to register, clearing the code field in both cases.
        if (mode.value == "register" && msg.contains("已注册")) {
            mode.value = "login"
            code.value = ""
            toast("该手机号已注册，请直接登录")
        } else if (mode.value == "login" && msg.contains("未注册")) {
            mode.value = "register"
            code.value = ""
            toast("该手机号未注册，请先注册")
        } else if (mode.value == "login" && usePassword.value) {
            toast("$msg；如未注册请先注册，或改用验证码登录")
        } else {
            toast(msg)
        }
    }
    // Reached after either branch, so the submitting flag is cleared whether the attempt succeeded
    // or failed.
    submitting.value = false
}
