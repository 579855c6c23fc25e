/*
 * Requests an SMS code for the phone in phoneState. On success it starts a 60-second resend
 * countdown and may prefill the code. On failure it turns the error message into a toast, and the
 * sending flag is cleared once the result is handled.
 */
package com.vellenex.app.ui.main

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.vellenex.app.api.ProductionApi

internal suspend fun sendVerificationCode(
    context: Context,
    phoneState: MutableState<String>,
    modeState: MutableState<String>,
    toast: (String) -> Unit,
    codeState: MutableState<String>,
    resendIn: MutableIntState,
    sending: MutableState<Boolean>,
) {
    // Any mode other than "register" is sent as "login".
    val purpose = when (modeState.value) {
        "register" -> "register"
        else -> "login"
    }
    ProductionApi.sendSmsCode(context, phoneState.value, purpose)
        .onSuccess { r ->
            resendIn.intValue = 60
            // A server that hands the code back (dev_code) fills the code field.
            r.devCode?.let { codeState.value = it }
            toast(if (r.sent) "验证码已发送" else "验证码已发送，请查收短信")
        }.onFailure { e ->
            val msg = e.message.orEmpty()
            // 限流与通道故障时改为提示未送达、可改用密码登录
            val fail = when {
                // Rate-limit keywords are checked first, so a message containing both "频率" and
                // "500" gets the rate-limit text.
                msg.contains("流控") || msg.contains("频率") || msg.contains("Permits") -> "短信发送过频，请稍后再试（未送达）。可改用密码登录。"
                msg.contains("短信发送失败") -> "$msg 可改用密码登录；勿假定验证码已发出。"
                // A blank message or one containing "500" gets the channel-unavailable text; any
                // other message is shown unchanged.
                msg.contains("500") || msg.isBlank() -> "短信通道暂不可用（未送达）。可改用密码登录，或稍后重试；勿假定验证码已发出。"
                else -> msg
            }
            toast(fail)
        }
    sending.value = false
}
