/*
 * Builds the device-binding screen, combining live Bluetooth state from the device domain (bound
 * devices, scan results, vendor events, cloud binding records) with remembered demo state for the
 * model catalog, unbinding, donating and OTA progress. A scan starts at onScanClick, which checks
 * the phone's Bluetooth adapter and then permissions. If permissions are already granted it calls
 * startRealScan directly; otherwise the permission launcher callback starts the scan or records
 * the denial. A running scan stops after a 20-second timeout or when a scan or connect error event
 * arrives. Binding a scanned device goes through bindRealDevice; a takeover request reopens a
 * confirmation sheet, and confirming it retries the bind with allowTakeover set to true.
 */
package com.vellenex.app.ui

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.ble.BlePermissions
import com.vellenex.app.core.nav.FsSectionTabs
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.privacy.ConsentStore
import com.vellenex.app.domain.DeviceDomain
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.RemoteBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 设备绑定：顶部「当前绑定设备」用 [DeviceDomain] 的实时连接态 + 重连；
 * 「云端同步的绑定记录」来自 [DeviceDomain.remoteBindings]；「扫描设备」经 [DeviceDomain] 真扫；
 * 型号目录、解绑 / 转赠等为本地演示状态；无本地设备 → 类型化 [com.vellenex.app.core.ui.FsEmpty]。
 */
@Composable
fun DeviceBindScreen(
    onOpenTrends: () -> Unit,
    onOpenDeviceSettings: () -> Unit,
    onNextStep: () -> Unit = {},
    onTabSelected: (String) -> Unit = {},
) {
    val toast = LocalFsToast.current
    val subjectId by SubjectSession.currentId.collectAsState() // 切换课题/档案 → 重拉本地托管同意 + 云端绑定记录
    val consentItems by ConsentStore.items.collectAsState()
    var toastText by remember { mutableStateOf<String?>(null) }
    var scanState by remember { mutableStateOf(ScanPhase.Idle) }
    // Ids of DISCOVERABLE entries confirmed in the confirm sheet; they are filtered into
    // addedDiscoverable and passed to the quick-look section as boundIds.
    var added by remember { mutableStateOf(emptyList<String>()) }
    var selectedDiscoverable by remember { mutableStateOf<Discoverable?>(null) }
    // Device ids the demo treats as unbound; both the unbind sheet's onDone and a confirmed
    // donation append to it.
    var stagedUnbind by remember { mutableStateOf(emptyList<String>()) }
    // Maps a device id to the recipient name; donating the same id again overwrites the earlier
    // name.
    var donatedTo by remember { mutableStateOf(emptyMap<String, String>()) }
    var unbindDialog by remember { mutableStateOf<UnbindState?>(null) }
    var donateDialog by remember { mutableStateOf<DonateState?>(null) }
    var expandedId by remember { mutableStateOf<String?>(null) }
    // Set to true by the disconnected demo's reconnect action and never reset on this screen.
    var deviceRemovedByServer by remember { mutableStateOf(false) }

    val loc = LocalLocator.current
    val domain = loc.domain
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // ── 真扫描 / 连接状态（DeviceDomain）──
    val scanResults by domain.scanResults.collectAsState()
    val boundDevices by domain.devices.collectAsState()
    val vendorEvents by domain.events.collectAsState()
    // Only startRealScan sets this to true; the timeout, a scan or connect error, and the reset
    // action set it back to false.
    var realScanning by remember { mutableStateOf(false) }
    // 每次「重置并重扫」递增，使超时计时随新一轮扫描重新开始
    var scanRound by remember { mutableStateOf(0) }
    var permissionDenied by remember { mutableStateOf(false) }
    // 拒绝后所有权限都不再给出说明（多为「不再询问」）⇒ 只能跳系统设置手动开启
    var permissionNeedsSettings by remember { mutableStateOf(false) }
    // 正在连接的设备 MAC；非空时忽略重复的连接点击
    var connectingMac by remember { mutableStateOf<String?>(null) }
    // 扫描 / 连接的错误提示（内联显示）
    var scanToastText by remember { mutableStateOf<String?>(null) }
    // 扫描结果点击后待确认的设备
    var pendingScanDevice by remember { mutableStateOf<ScannedDevice?>(null) }
    var renameRecord by remember { mutableStateOf<DeviceRecord?>(null) }
    var eolRecord by remember { mutableStateOf<DeviceRecord?>(null) }
    // 停用（EOL）表单的说明文本与进行中标记，由设备表单读写
    var eolNote by remember { mutableStateOf<String?>(null) }
    var eolBusy by remember { mutableStateOf(false) }
    // 云端绑定记录及其待确认项
    val remoteBindings by domain.remoteBindings.collectAsState()
    var pendingRemote by remember { mutableStateOf<RemoteBinding?>(null) }
    var remoteBusy by remember { mutableStateOf(false) }

    // 换课题/档案 → 重拉本地托管同意 + 云端绑定记录
    LaunchedEffect(subjectId) {
        // Both refreshes use the subjectId captured when this effect launched; a later change of
        // subject cancels this run and starts a new one.
        ConsentStore.refresh(loc.api, subjectId, scope)
        domain.refreshRemoteBindings(subjectId)
    }
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { granted ->
        if (granted.values.all { it }) {
            permissionNeedsSettings = false
            startRealScan(domain, { scanToastText = it }, { permissionDenied = it }, { realScanning = it })
        } else {
            permissionDenied = true
            // If no Activity is found, permissionNeedsSettings stays false, and the UI shows a
            // plain denial instead of the settings route.
            val act = ctx.findActivity()
            // After a denial, a rationale of false for every required permission is read as a
            // permanent denial, which only the system settings page can undo.
            permissionNeedsSettings = act != null &&
                BlePermissions.required().none { ActivityCompat.shouldShowRequestPermissionRationale(act, it) }
        }
    }
    // 扫描 20s 超时自停
    LaunchedEffect(realScanning, scanRound) {
        if (realScanning) {
            // This effect is keyed on realScanning and scanRound. Clearing that flag early, from an error or a
            // retry, cancels this 20-second timer, so stopScan here runs only when the full 20
            // seconds pass.
            delay(20_000); domain.stopScan(); realScanning = false
        }
    }
    // scan/connect 的错误转内联提示，并停止扫描
    LaunchedEffect(vendorEvents) {
        // Any other kind of event returns early. Because the key is compared by equality, an error
        // equal to the previous one does not rerun this effect.
        val err = vendorEvents as? VendorEvent.Error ?: return@LaunchedEffect
        // Errors from other operations are not shown inline and do not stop the scan.
        if (err.op == "scan" || err.op == "connect") { scanToastText = err.message; realScanning = false }
    }
    // 演示态的阶段推进：扫描阶段、解绑清理完成
    DeviceBindDemoEffects(
        scanPhase = scanState,
        onScanPhaseChange = { scanState = it },
        unbindStep = unbindDialog?.step,
        onUnbindCleaned = { unbindDialog = unbindDialog?.copy(step = UnbindStep.Done) },
    )
    // OTA 进度演示：开始后每 250ms 推进 10%；达 100% 清掉 otaRunning。
    var otaRunning by remember { mutableStateOf<String?>(null) }
    var otaState by remember { mutableStateOf(emptyMap<String, Int>()) } // deviceId -> percent
    // Because the effect is keyed on otaRunning, starting another device cancels this loop and
    // leaves the first device's percent frozen at its last value.
    LaunchedEffect(otaRunning) {
        val id = otaRunning ?: return@LaunchedEffect
        // Each start resets the device to 0, so running a finished device again restarts from 0.
        otaState = otaState + (id to 0)
        while ((otaState[id] ?: 0) < 100) {
            delay(250)
            // Adding 10 every 250 ms reaches 100 after 10 steps, about 2.5 seconds; coerceAtMost
            // keeps the value from passing 100.
            otaState = otaState + (id to ((otaState[id] ?: 0) + 10).coerceAtMost(100))
        }
        // Resetting to null lets the same id start again later, because setting the key to an
        // unchanged value would not restart the effect.
        otaRunning = null
    }
    val mockDevices = MockFixtures.devices
    // Only mock entries flagged bound feed the catalog; rdOnly keeps entries whose flag is exactly
    // true, so null is excluded.
    val boundMock = mockDevices.filter { it.bound }
    val rdOnly = mockDevices.filter { it.rdOnly == true }
    val addedDiscoverable = DISCOVERABLE.filter { added.contains(it.id) }
    val discoverableTotal = DISCOVERABLE.size
    // 家属档案：转赠目标
    val curRel = SubjectSession.profiles.firstOrNull { it.relation == SubjectRelation.Family }
    val bindingSubjectName = curRel?.name ?: "—"

    // 无提示且无本地设备时显示空态
    FsScaffold(
        header = { DeviceBindHeader(onNextStep) },
        bottomBar = { FsSectionTabs("app/devices", onTabSelected) },
        empty = if (toastText == null && mockDevices.isEmpty())
            FsEmpty("暂无设备信息", "可点击下方「扫描设备」添加第一台设备") else null,
    ) {
      // ── 当前绑定设备（DeviceDomain.devices）──
      DeviceBindCurrentDevicesSection(
        devices = boundDevices,
        onReconnect = { mac -> domain.reconnect(mac) },
      )

      // remoteBusy is passed as a getter so closeRemoteBinding reads the current busy flag at call
      // time rather than the value from composition.
      DeviceBindCloudRecordsSection(
        remoteBindings = remoteBindings,
        devices = boundDevices,
        closeTarget = pendingRemote,
        closing = remoteBusy,
        onCloseTargetChange = { pendingRemote = it },
        onConfirmClose = { rb -> closeRemoteBinding(domain, scope, rb, subjectId, { remoteBusy }, { remoteBusy = it }, { pendingRemote = null }, toast) },
      )

      DeviceBindScanSection(
        context = ctx,
        scanning = realScanning,
        permissionDenied = permissionDenied,
        permanentlyDenied = permissionNeedsSettings,
        results = scanResults,
        devices = boundDevices,
        connectingMac = connectingMac,
        lastError = scanToastText,
        onScanClick = { onScanClick(ctx, permLauncher, domain, { scanToastText = it }, { realScanning = it }, { permissionDenied = it }) },
        onBindDevice = { d -> bindRealDevice(domain, loc, scope, toast, { connectingMac }, { connectingMac = it }, { scanToastText = it }, { realScanning = it }, { pendingScanDevice = it }, d) },
        onReconnect = onConnect@{ mac ->
          if (connectingMac != null) return@onConnect
          // connectingMac is set before launching, so a second tap during the connect is ignored;
          // the finally block clears it even if connect throws or is cancelled.
          connectingMac = mac
          scope.launch {
            try { domain.connect(mac) } finally { connectingMac = null }
          }
        },
        onResetBleAndRescan = {
          scope.launch {
            // Stops the scan and clears the flag, then increments scanRound. realScanning can go
            // false and back to true before any recomposition, so the timeout effect might see no
            // change in that key; the new scanRound value restarts the 20-second timer. If
            // onScanClick finds Bluetooth off, realScanning stays false.
            domain.stopScan()
            realScanning = false
            scanRound++
            onScanClick(ctx, permLauncher, domain, { scanToastText = it }, { realScanning = it }, { permissionDenied = it })
          }
        },
        onOpenSettings = { runCatching { ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } },
      )

      // 扫描结果点击后的确认表单，以及改名 / 停用表单；确认后强制绑定
      DeviceBindRealDeviceSheets(
        device = pendingScanDevice,
        unbindRecord = renameRecord,
        transferRecord = eolRecord,
        fromSubject = eolNote,
        allowTakeover = eolBusy,
        isBusy = { eolBusy },
        currentSubjectId = subjectId,
        domain = domain,
        scope = scope,
        toast = toast,
        onTakeoverClose = { pendingScanDevice = null },
        onTakeoverConfirm = { d ->
          pendingScanDevice = null
          bindRealDevice(domain, loc, scope, toast, { connectingMac }, { connectingMac = it }, { scanToastText = it }, { realScanning = it }, { pendingScanDevice = it }, d, true)
        },
        onUnbindTargetChange = { renameRecord = it },
        onTransferTargetChange = { eolRecord = it },
        onTransferSubjectChange = { eolNote = it },
        onBusyChange = { eolBusy = it },
      )

      DeviceBindFoundationNotice(onTabSelected)

      // ── 1. 型号目录 ──
      DeviceBindModelCatalogSection(
        devices = boundMock,
        boundDevices = boundDevices,
        unbound = stagedUnbind,
        donatedTo = donatedTo,
        expandedId = expandedId,
        otaState = otaState,
        subjectId = curRel?.id,
        addedDiscoverable = addedDiscoverable,
        consentItems = consentItems,
        onToggleExpand = { id -> expandedId = if (expandedId == id) null else id },
        onOtaStart = { id -> otaRunning = id },
        onOpenSettings = onOpenDeviceSettings,
        onUnbind = { unbindDialog = it },
        onDonate = { donateDialog = it },
      )

      // Tapping reconnect marks the demo device as removed and shows the toast.
      DeviceBindDisconnectedDemoSection(deviceRemovedByServer) {
        deviceRemovedByServer = true
        toast("已尝试重连：断连期间不补造缺失数据，恢复后仅同步实测记录")
      }

      // ── 2. 型号速览 ──
      DeviceBindModelQuickLookSection(
        scanPhase = scanState,
        boundIds = added,
        rdDevices = rdOnly,
        nearbyCount = discoverableTotal,
        onScanPhaseChange = { scanState = it },
        onBindTarget = { selectedDiscoverable = it },
      )

      // ── 3. RD 设备 ──
      DeviceBindRdSection(rdOnly)

      // ── 4. 数据质量 ──
      DeviceBindDataQualitySection()

      // ── 5. 红线 ──
      DeviceBindRedlinesSection()

      // ── 6. 下一步 ──
      DeviceBindNextStepSection(onOpenTrends)

      // 归属管理：改名 / 停用（停用时清掉上次的说明）
      DeviceBindOwnershipSection(
          devices = boundDevices,
          onUnbindTarget = { renameRecord = it },
          onTransferTarget = { eolRecord = it; eolNote = null },
        )
      } // /FsScaffold

    // The consent write runs in the background while the local state and success toast are applied
    // at once, so a failed write only adds an error toast.
    DeviceBindConfirmSheet(
        discoverable = selectedDiscoverable,
        onClose = { selectedDiscoverable = null },
        onConfirm = { target ->
            scope.launch {
                // getOrThrow turns a failed Result into an exception, so onFailure handles both a
                // returned failure and a thrown one.
                runCatching { ConsentStore.set(loc.api, subjectId, target.id, true).getOrThrow() }
                    .onFailure { toast(it.message.orEmpty()) }
            }
            added = added + target.id
            scanState = ScanPhase.Bound
            selectedDiscoverable = null
            toast("已绑定：采集授权已提交，可在隐私中心查看或撤回")
        },
    )

    // onClean moves the dialog to Cleaning. DeviceBindDemoEffects then calls onUnbindCleaned,
    // which moves it to Done, and onDone records the id and closes the sheet.
    DeviceBindUnbindDemoSheet(
        state = unbindDialog,
        onClose = { unbindDialog = null },
        onClean = { unbindDialog = it.copy(step = UnbindStep.Cleaning) },
        onDone = { target ->
            stagedUnbind = stagedUnbind + target.id
            unbindDialog = null
            toast("已解绑：本地本机暂存已清理，历史记录按绑定区间保留归属")
        },
    )

    // Confirming keeps the sheet open at the Done step instead of closing it. The id is added to
    // stagedUnbind only if it is not already present.
    DeviceBindDonateDemoSheet(
        state = donateDialog,
        profile = curRel,
        transferName = bindingSubjectName,
        onClose = { donateDialog = null },
        onDonateChange = { donateDialog = it },
        onConfirm = { target ->
            stagedUnbind = if (stagedUnbind.contains(target.id)) stagedUnbind else stagedUnbind + target.id
            donatedTo = donatedTo + (target.id to bindingSubjectName)
            donateDialog = target.copy(step = DonateStep.Done)
            toast("已转赠：原绑定即刻失效，$bindingSubjectName 的新绑定已建立；历史 observation 归属不变")
        },
    )
}

// 发起真扫：清掉错误与拒绝标记后开始扫描。调用方须保证 BLE 权限已就绪。
private fun startRealScan(
    domain: DeviceDomain,
    onScanError: (String?) -> Unit,
    onPermissionDenied: (Boolean) -> Unit,
    onRealScanning: (Boolean) -> Unit,
) {
    // Clears any earlier error and denial before raising the scanning flag, so the section never
    // shows a stale error alongside an active scan.
    onScanError(null); onPermissionDenied(false)
    onRealScanning(true)
    domain.startScan()
}

// 扫描按钮入口：先校验手机蓝牙开关（关则提示开启，不弹权限框），
// 再申请连接权限；已授权则直接发起真扫，否则由 permLauncher 回调接手。
internal fun onScanClick(
    ctx: Context,
    permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    domain: DeviceDomain,
    onScanError: (String?) -> Unit,
    onRealScanning: (Boolean) -> Unit,
    onPermissionDenied: (Boolean) -> Unit,
) {
    // A missing Bluetooth service or adapter is treated the same as Bluetooth being off, and no
    // permission request is made.
    val adapter = (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    if (adapter == null || !adapter.isEnabled) {
        onScanError("手机蓝牙未开启：请在系统设置中打开蓝牙后重新扫描")
        return
    }
    // The scan starts here only when grantedOrRequest returns true. Otherwise the request is
    // launched through permLauncher, and its result callback starts the scan or records the
    // denial.
    if (BlePermissions.grantedOrRequest(ctx) { permLauncher.launch(it) }) {
        startRealScan(domain, onScanError, onPermissionDenied, onRealScanning)
    }
}

// 真绑定：交由 bindRealDeviceAction，按当前课题会话归属上报授权。
private fun bindRealDevice(
    domain: DeviceDomain,
    loc: ServiceLocator,
    scope: CoroutineScope,
    toast: (String) -> Unit,
    connectingMac: () -> String?,
    onConnectingMac: (String?) -> Unit,
    onScanError: (String?) -> Unit,
    onRealScanning: (Boolean) -> Unit,
    onPendingScanDevice: (ScannedDevice) -> Unit,
    dev: ScannedDevice,
    yes: Boolean = false,
) {
    // The subject id is read from SubjectSession when the action runs, not from the composed
    // value. isBinding is true whenever a MAC is in progress. onTakeover stores the device in
    // pendingScanDevice, which opens the confirmation sheet whose confirm calls back here with yes
    // set to true.
    bindRealDeviceAction(
        device = dev,
        allowTakeover = yes,
        isBinding = { connectingMac() != null },
        domain = domain,
        api = loc.api,
        subjectId = { SubjectSession.currentId.value },
        scope = scope,
        toast = toast,
        onBindingMacChange = onConnectingMac,
        onError = onScanError,
        onScanningChange = onRealScanning,
        onTakeover = onPendingScanDevice,
    )
}
