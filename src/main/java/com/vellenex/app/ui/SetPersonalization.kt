/*
 * Writes the personalised-recommendation consent scope through ConsentStore and reports the
 * outcome through toast.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.privacy.ConsentStore

// 开关个性化推荐，并提示保存结果。
suspend fun setPersonalization(
    locator: ServiceLocator,
    closing: Boolean,
    subjectId: State<String>,
    toast: (String) -> Unit,
) {
    // `granted` is the inverse of `closing`, and the subject id is read at call time.
    val r = ConsentStore.set(locator.api, subjectId.value, scopeName = "个性化推荐", granted = !closing)
    r.onSuccess {
        toast(if (closing) "已关闭个性化推荐，切换为非个性化排序" else "已开启个性化推荐")
    }
    // A null exception message falls back to fixed text.
    r.onFailure { toast("设置未保存：${it.message ?: "网络不可用"}") }
}
