/*
 * Writes one purpose's consent through ConsentStore, using the purpose's display text as the scope
 * name, then toasts the result.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.mock.PrivacyPurpose
import com.vellenex.app.data.privacy.ConsentStore

// 开关单个处理用途；关闭营销或训练用途时提示已进入统一抑制名单。
suspend fun togglePurpose(
    locator: ServiceLocator,
    purpose: PrivacyPurpose,
    closing: Boolean,
    subjectId: State<String>,
    toast: (String) -> Unit,
) {
    val r = ConsentStore.set(locator.api, subjectId.value, scopeName = purpose.purpose, granted = !closing)
    r.onSuccess {
        // The suppression-list message appears only when closing one of these two ids. Opening
        // them, or closing any other purpose, gives the generic on/off message.
        if (closing && (purpose.id == "pp-marketing" || purpose.id == "pp-training")) {
            toast("已进入统一抑制名单，不会换渠道发送")
        } else {
            toast("${purpose.purpose}已${if (closing) "关闭" else "开启"}")
        }
    }
    // Failure handling matches setPersonalization, with fixed text when the exception message is
    // null.
    r.onFailure { toast("设置未保存：${it.message ?: "网络不可用"}") }
}
