/*
 * Unbinds a device by its MAC through the domain layer and reports the outcome through the toast
 * callback.
 */
package com.vellenex.app.ui.health

import com.vellenex.app.ServiceLocator
import com.vellenex.app.domain.DeviceRecord

/**
 * 解绑手环，并通过 toast 提示结果。
 */
internal suspend fun braceletUnbindAction(locator: ServiceLocator, record: DeviceRecord, toast: (String) -> Unit) {
  locator.domain.unbind(record.mac).onSuccess {
    toast("已解绑 ${record.mac}")
  }.onFailure {
    // When the failure has no message, a generic retry hint is shown instead.
    toast("解绑失败：${it.message ?: "请稍后重试"}")
  }
}
