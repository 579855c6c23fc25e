/*
 * Submits the old and new passwords and, on success, closes the sheet and blanks all three fields;
 * on failure the fields stay filled for another try.
 */
package com.vellenex.app.ui.me

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellenex.app.api.ProductionApi

/**
 * 提交修改密码：读旧/新密码 → changePassword → 成功关弹层+清表单+toast 后端 message，失败 toast；最后恢复 submitting。
 */
suspend fun submitPasswordChange(
    context: Context,
    oldPwd: MutableState<String>,
    newPwd: MutableState<String>,
    toast: (String) -> Unit,
    pwdSheet: MutableState<Boolean>,
    confirmPwd: MutableState<String>,
    pwdSubmitting: MutableState<Boolean>,
) {
    // The values are read before the suspending call, so edits made while it runs don't change
    // what is sent.
    val o = oldPwd.value
    val n = newPwd.value
    ProductionApi
        .changePassword(context, o, n)
        .onSuccess { msg ->
            pwdSheet.value = false; oldPwd.value = ""; newPwd.value = ""; confirmPwd.value = ""; toast(msg)
        }.onFailure { e -> toast(e.message ?: "修改失败，请稍后再试") }
    pwdSubmitting.value = false
}
