/*
 * Runs the device-binding actions for a scanned ring and for a server-side binding record, and
 * composes the takeover, unbind and transfer sheets. Each action checks a caller-owned flag first
 * (isBinding for binding, isBusy for the others) and then does its work in a coroutine on the
 * given scope. When the work finishes, it reports back through callbacks and toasts, and it sets
 * the flags it raised back to their idle state.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.domain.BindHandshakeTimeoutException
import com.vellenex.app.domain.BindServerException
import com.vellenex.app.domain.DeviceDomain
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.RemoteBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Real-device bind action plus the takeover / unbind / transfer sheets for a **scanned** device.
 */
internal fun bindRealDeviceAction(
    device: ScannedDevice,
    allowTakeover: Boolean,
    isBinding: () -> Boolean,
    domain: DeviceDomain,
    api: VellenexApi,
    subjectId: () -> String,
    scope: CoroutineScope,
    toast: (String) -> Unit,
    onBindingMacChange: (String?) -> Unit,
    onError: (String?) -> Unit,
    onScanningChange: (Boolean) -> Unit,
    onTakeover: (ScannedDevice) -> Unit
) {
    // A second tap while a bind is in flight is ignored, so only one bind coroutine runs at a
    // time.
    if (isBinding()) return
    onError(null)
    onBindingMacChange(device.mac)
    // Scanning stops and the UI scanning flag is cleared before the coroutine starts, so the bind
    // never runs alongside a scan.
    domain.stopScan()
    onScanningChange(false)
    scope.launch {
        val subject = subjectId()
        // Device hash is the MAC address without separators.
        val deviceHash = device.mac.replace(":", "")
        // For example, a MAC of AA:BB:CC:DD:EE:FF gives the hash AABBCCDDEEFF.
        domain.bind(device, subject, deviceHash, allowTakeover).also { result ->
            onBindingMacChange(null)
            val ex = result.exceptionOrNull()
            // A server conflict on a plain bind opens the takeover sheet instead of showing an
            // error. In that case onError is not called, so the error stays null from the start of
            // the action.
            if (ex is BindServerException && ex.conflict && !allowTakeover) {
                onTakeover(device)
                return@launch
            }
            // On success the argument is null, which clears any earlier error. On failure a
            // handshake timeout gets its own hint message.
            onError(
                ex?.let {
                    if (it is BindHandshakeTimeoutException) {
                        "连接 / 握手超时：请确认戒指未被其他手机或系统蓝牙占用，靠近手机后重试。"
                    } else "绑定失败：${it.message ?: "未知错误"}"
                }
            )
            if (ex != null) return@launch
            // The subject is read again here rather than reusing the one passed to bind.
            val sub = subjectId()
            val collector = ConsentStore.set(
                api,
                sub,
                "设备夜间数据采集（${device.name}）",
                true
            )
            // The bind counts as done even when the consent write fails. Only the toast wording
            // changes.
            toast(
                if (collector.isSuccess) {
                    "已连接并绑定 ${device.name}"
                } else {
                    "已连接并绑定 ${device.name}；采集授权未同步到系统，可在隐私中心重试"
                }
            )
        }
    }
}

@Composable
internal fun DeviceBindRealDeviceSheets(
    device: ScannedDevice?,
    unbindRecord: DeviceRecord?,
    transferRecord: DeviceRecord?,
    fromSubject: String?,
    allowTakeover: Boolean,
    isBusy: () -> Boolean,
    currentSubjectId: String,
    domain: DeviceDomain,
    scope: CoroutineScope,
    toast: (String) -> Unit,
    onTakeoverClose: () -> Unit,
    onTakeoverConfirm: (ScannedDevice) -> Unit,
    onUnbindTargetChange: (DeviceRecord?) -> Unit,
    onTransferTargetChange: (DeviceRecord?) -> Unit,
    onTransferSubjectChange: (String?) -> Unit,
    onBusyChange: (Boolean) -> Unit
) {
    DeviceBindTakeoverSheet(
        device = device,
        onClose = onTakeoverClose,
        onConfirm = onTakeoverConfirm
    )

    // The close callback does nothing while busy, so the sheet cannot be dismissed during a
    // request.
    DeviceBindRealUnbindSheet(
        record = unbindRecord,
        unbinding = isBusy(),
        onClose = { if (!isBusy()) onUnbindTargetChange(null) },
        onConfirm = { rec ->
            onBusyChange(true)
            scope.launch {
                domain.unbind(rec.mac).also { r ->
                    if (r.isSuccess) {
                        // The target is cleared only on success. On failure the sheet stays open
                        // and a failure toast is shown.
                        onUnbindTargetChange(null)
                        toast("已解绑「${rec.name}」")
                    }
                    r.exceptionOrNull()?.let { toast("解绑失败：${it.message ?: "请稍后重试"}") }
                    // The busy flag is reset on both outcomes.
                    onBusyChange(false)
                }
            }
        }
    )

    DeviceBindRealTransferSheet(
        record = transferRecord,
        selectedSubjectId = fromSubject,
        transferring = isBusy(),
        currentSubjectId = currentSubjectId,
        onClose = { if (!isBusy()) onTransferTargetChange(null) },
        onSubjectChange = onTransferSubjectChange,
        onConfirm = { rec, toSubject ->
            onBusyChange(true)
            scope.launch {
                domain.transfer(rec.mac, toSubject).also { r ->
                    if (r.isSuccess) {
                        onTransferTargetChange(null)
                        // The selected recipient is cleared along with the target after a
                        // successful transfer.
                        onTransferSubjectChange(null)
                        toast("已转赠「${rec.name}」：原绑定失效，新绑定已建立")
                    }
                    r.exceptionOrNull()?.let { toast("转赠失败：${it.message ?: "请稍后重试"}") }
                    onBusyChange(false)
                }
            }
        }
    )
}

/** Remote binding: closes the server-side binding record. */
internal fun closeRemoteBinding(
    domain: DeviceDomain,
    scope: CoroutineScope,
    binding: RemoteBinding,
    currentSubjectId: String,
    isBusy: () -> Boolean,
    onBusyChange: (Boolean) -> Unit,
    onClosed: () -> Unit,
    toast: (String) -> Unit
) {
    // A binding without a deviceId returns at once, without touching the busy flag.
    val deviceId = binding.deviceId ?: return
    if (isBusy()) return
    onBusyChange(true)
    scope.launch {
        val r = domain.unbindRemoteBinding(deviceId, currentSubjectId)
        onBusyChange(false)
        // onClosed runs whether or not the server call succeeded. Only the toast shows which one
        // happened.
        onClosed()
        toast(
            if (r.isSuccess) "已关闭该云端绑定记录"
            else "关闭失败：${r.exceptionOrNull()?.message ?: "未知错误"}"
        )
    }
}
