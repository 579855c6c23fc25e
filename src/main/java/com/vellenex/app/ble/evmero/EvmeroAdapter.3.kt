package com.vellenex.app.ble.evmero

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.BodyProfileStore
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SamplingProfile
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.IMiniCheckupOptListener
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.ICustomSettingDataListener
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener
import com.evmero.protocol.listener.data.IECGDetectListener
import com.evmero.protocol.listener.data.IOriginProgressListener
import com.evmero.protocol.listener.data.IPersonInfoDataListener
import com.evmero.protocol.listener.data.IPwdDataListener
import com.evmero.protocol.listener.data.IResponseListener
import com.evmero.protocol.listener.data.ISleepDataListener
import com.evmero.protocol.listener.data.ISocialMsgDataListener
import com.evmero.protocol.model.datas.DeviceFunctionPackage1
import com.evmero.protocol.model.datas.DeviceFunctionPackage2
import com.evmero.protocol.model.datas.DeviceFunctionPackage3
import com.evmero.protocol.model.datas.DeviceFunctionPackage4
import com.evmero.protocol.model.datas.DeviceFunctionPackage5
import com.evmero.protocol.model.datas.FunctionDeviceSupportData
import com.evmero.protocol.model.datas.FunctionSocailMsgData
import com.evmero.protocol.model.datas.PersonInfoData
import com.evmero.protocol.model.datas.PwdData
import com.evmero.protocol.model.datas.SleepData
import com.evmero.protocol.model.enums.EFunctionStatus
import com.evmero.protocol.model.enums.EOprateStauts
import com.evmero.protocol.model.enums.ETemperatureUnit
import com.evmero.protocol.model.enums.ETimeMode
import com.evmero.protocol.model.settings.CustomSetting
import com.evmero.protocol.model.settings.CustomSettingData
import com.evmero.protocol.model.settings.DeviceTimeSetting
import java.time.Instant
import java.time.LocalDate
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class EvmeroAdapter(
    private val context: Context,
) : VendorAdapter {
    private var connectWatchdog: Runnable? = null
    internal var currentMac: String? = null
    internal var ecgDone: ((Boolean) -> Unit)? = null
    internal var ecgListener: IECGDetectListener? = null
    internal var lastCustomSetting: CustomSettingData? = null
    internal var lastFunctionSupport: FunctionDeviceSupportData? = null
    internal var lastPkg2: DeviceFunctionPackage2? = null
    internal var lastPkg3: DeviceFunctionPackage3? = null
    private var lastPwdData: PwdData? = null
    private var miniCheckupListener: IMiniCheckupOptListener? = null

    @Volatile
    private var oneShotStop: (() -> Unit)? = null
    private var reconnectWatchdog: Runnable? = null
    private var person: PersonInfo = PersonInfo()
    internal val connecting = AtomicBoolean(false)
    private val reconnecting = AtomicBoolean(false)
    internal val handshakeDone = AtomicBoolean(false)
    private val uiHandler = Handler(Looper.getMainLooper())
    private val serialQueue = SerialBleQueue()
    /**
     * Write acknowledgements are ignored. Every result here comes from the operation-specific
     * listeners.
     */
    internal val writeResponse = object : IBleWriteResponse {
        override fun onResponse(code: Int) {}
    }

    companion object

    /**
     * Removes the pending runnable from the main-thread handler and forgets it, so a later call is
     * a no-op.
     */
    internal fun cancelConnectWatchdog() {
        connectWatchdog?.let { uiHandler.removeCallbacks(it) }
        connectWatchdog = null
    }

    private fun cancelReconnectWatchdog() {
        reconnectWatchdog?.let { uiHandler.removeCallbacks(it) }
        reconnectWatchdog = null
    }

    private fun confirmDevicePwd(done: (Boolean) -> Unit) {
        // `confirmed` is shared with the timeout callback and with DeviceFuctionListener.
        // Whichever reports first wins, so `done` runs exactly once per handshake.
        val confirmed = AtomicBoolean(false)
        log("confirmDevicePwd 下发（默认密码 4 位 / 24 小时制）")
        VPOperateManager.getInstance().confirmDevicePwd(
            writeResponse,
            object : IPwdDataListener {
                override fun onPwdDataChange(pwdData: PwdData) {
                    lastPwdData = pwdData
                    log("onPwdDataChange deviceNumber=${pwdData.deviceNumber} version=${pwdData.deviceVersion}")
                    currentMac?.let { mac ->
                        emit(VendorEvent.DeviceInfoReceived(mac, pwdData.deviceVersion))
                    }
                }

                override fun onConnectionConfirmTimeout() {
                    log("设备确认超时（onConnectionConfirmTimeout）→ 主动断开")
                    if (confirmed.compareAndSet(false, true)) {
                        // `handshakeDone` is set on both outcomes, so it means the handshake has
                        // ended, not that it succeeded.
                        handshakeDone.set(true)
                        connecting.set(false)
                        reconnecting.set(false)
                        cancelConnectWatchdog()
                        runCatching { VPOperateManager.getInstance().disconnectWatch(writeResponse) }
                        // Clearing the MAC after the disconnect makes readHrvAnalysis return early
                        // until a new connection sets it.
                        currentMac = null
                        emit(
                            VendorEvent.Error(
                                "connect",
                                "设备未确认连接（连接确认超时）。请解锁并点亮戒指屏幕/在戒指上确认连接，或保持戒指佩戴后重试。",
                            ),
                        )
                        done(false)
                    }
                }
            },
            DeviceFuctionListener(confirmed, this, done),
            object : ISocialMsgDataListener {
                override fun onSocialMsgSupportDataChange(socailMsgData: FunctionSocailMsgData) {
                    emitNotifyChannels(socailMsgData)
                }

                override fun onSocialMsgSupportDataChange2(socailMsgData: FunctionSocailMsgData) {
                    emitNotifyChannels(socailMsgData)
                }
            },
            object : ICustomSettingDataListener {
                override fun OnSettingDataChange(customSettingData: CustomSettingData) {
                    lastCustomSetting = customSettingData
                    log("个性化设置回执：$customSettingData")
                    registerFindPhoneListener()
                    scheduleCapabilityPublish()
                }
            },
            "0000",
            true,
        )
    }

    /**
     * If BodyProfileStore throws, the profile counts as incomplete and the person sync is skipped.
     */
    private fun bodyProfileComplete(): Boolean =
        runCatching { BodyProfileStore.isComplete(context) }.getOrDefault(false)

    internal fun syncPersonInfo() {
        if (!bodyProfileComplete()) {
            log("身体档案未填写（身高/体重/年龄/性别），跳过 syncPersonInfo；体脂/BMI/卡路里需先填写档案")
            return
        }
        serialQueue.enqueue("syncPersonInfo") { done ->
            VPOperateManager.getInstance().syncPersonInfo(
                writeResponse,
                PersonInfoListener(done),
                PersonInfoData(person.sex, person.height, person.weight, person.age, person.stepGoal),
            )
        }
    }

    internal fun syncDeviceTime() {
        // `finished` is shared with SettingTimeListener. Whichever of the receipt or the send
        // failure arrives first completes the job.
        serialQueue.enqueue("syncDeviceTime") { done ->
            val finished = AtomicBoolean(false)

            // 回执与下发失败可能先后到达，只回调一次
            fun finish(ok: Boolean) {
                if (finished.compareAndSet(false, true)) {
                    done(ok)
                }
            }

            runCatching {
                val now = Calendar.getInstance()
                val setting = DeviceTimeSetting(
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH),
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    now.get(Calendar.SECOND),
                    ETimeMode.MODE_24,
                )
                VPOperateManager.getInstance().settingTime(
                    writeResponse,
                    SettingTimeListener(this, setting, finished, done),
                    setting,
                )
            }.onFailure { e ->
                log("设备校时下发失败：${e.message}")
                finish(false)
            }
        }
    }

    override fun applySamplingProfile(profile: SamplingProfile) {
        serialQueue.enqueue("applySamplingProfile") { done ->
            val unsupported = EFunctionStatus.UNSUPPORT
            val setting = CustomSetting(
                true,
                true,
                true,
                profile.hrEnabled,
                false,
                unsupported,
                unsupported,
                unsupported,
                unsupported,
                unsupported,
                unsupported,
                unsupported,
                if (profile.hrvEnabled) EFunctionStatus.SUPPORT_OPEN else EFunctionStatus.SUPPORT_CLOSE,
                unsupported,
            )
            setting.setTemperatureUnit(ETemperatureUnit.NONE)
            // Auto temperature detection is written as open or closed only if a known status is
            // found in the support data. When both sources are null, or the status is UNSUPPORT or
            // UNKONW, it is written as unsupported.
            val tempStatus = chooseStatus(
                lastFunctionSupport?.temperatureFunction,
                lastPkg3?.temperatureFunction,
            )
            setting.setIsOpenAutoTemperatureDetect(
                if (tempStatus != null && tempStatus != EFunctionStatus.UNSUPPORT &&
                    tempStatus != EFunctionStatus.UNKONW
                ) {
                    if (profile.tempEnabled) EFunctionStatus.SUPPORT_OPEN else EFunctionStatus.SUPPORT_CLOSE
                } else {
                    unsupported
                },
            )
            setting.setMETDetect(if (metSupported()) EFunctionStatus.SUPPORT_OPEN else unsupported)
            VPOperateManager.getInstance().changeCustomSetting(
                writeResponse,
                ICustomSettingDataListener { },
                setting,
            )
            // The job is completed right after the send. The queue moves on without waiting for
            // the device's setting receipt.
            done(true)
        }
    }

    override fun readSleepHistory(from: LocalDate, to: LocalDate) {
        serialQueue.enqueue("readSleepHistory") { done ->
            VPOperateManager.getInstance().readSleepData(writeResponse, SleepDataListener(this), 3)
            // The queue is released as soon as the read is issued. Sleep records arrive later
            // through SleepDataListener.
            done(true)
        }
    }

    override fun readTrend(metric: Metric, from: Instant, to: Instant) {
        serialQueue.enqueue("readTrend:${metric.code}") { done ->
            log("读趋势 ${metric.code}")
            VPOperateManager.getInstance().readOriginData(
                writeResponse,
                OriginProgressListener(this, metric),
                3,
            )
            // The queue is released as soon as the read is issued. Progress and completion arrive
            // later through OriginProgressListener.
            done(true)
        }
    }

    override fun readHrvAnalysis() {
        val mac = currentMac ?: return
        if (!isHrvSupported()) {
            emit(VendorEvent.Error("hrvAnalysis", "当前设备不支持 HRV 功能"))
            return
        }
        log("厂商 HRV 分析：读取设备端 HRV 原始样本")
        serialQueue.enqueue("readHrvAnalysis", 90_000L) { done ->
            val finished = Ref.BooleanRef()
            runCatching {
                VPOperateManager.getInstance().readOriginData(
                    writeResponse,
                    HrvOriginListener(finished, this, mac, done),
                    3,
                )
            }.onFailure { e ->
                emit(VendorEvent.Error("hrvAnalysis", "读取 HRV 原始样本失败：${e.message}"))
                if (!finished.element) {
                    done(false)
                }
            }
        }
    }

    /**
     * Either source suffices: a status other than UNSUPPORT or UNKONW in package 2 or in the
     * function support data. When both are null, the result is false.
     */
    private fun isHrvSupported(): Boolean =
        listOf(lastPkg2?.hrvFunction, lastFunctionSupport?.hrvFunction).any { status ->
            status != null && status != EFunctionStatus.UNSUPPORT && status != EFunctionStatus.UNKONW
        }

    /**
     * Every path ends with `serialQueue.abort()`, so a stop request also drops whatever the queue
     * holds.
     */
    override fun stopOneShotMeasurement(metric: Metric) {
        log("用户停止一次性测量 ${metric.code}")
        if (metric == Metric.ECG) {
            // Both fields are cleared before stopping. A repeated ECG stop then finds no listener
            // and sends nothing.
            val listener = ecgListener
            val ecgCallback = ecgDone
            ecgListener = null
            ecgDone = null
            if (listener != null) {
                runCatching { VPOperateManager.getInstance().stopDetectECG(writeResponse, true, listener) }
                // `false` is reported only when a listener was registered. Without one, the ECG
                // callback is not invoked.
                ecgCallback?.invoke(false)
            }
            serialQueue.abort()
            return
        }
        // The callback is read and cleared before it runs, so a later stop does not run it a
        // second time.
        val stop = oneShotStop
        oneShotStop = null
        runCatching { stop?.invoke() }.onFailure { e ->
            log("停测指令下发失败（${metric.code}）：${e.message}")
        }
        // 没有注册停测回调时，按指标下发原厂停测指令
        if (stop == null) {
            runCatching<Unit> {
                when (metric) {
                    Metric.HEART_RATE -> VPOperateManager.getInstance().stopDetectHeart(writeResponse)
                    Metric.PRESSURE -> VPOperateManager.getInstance().stopDetectPressure(writeResponse)
                    Metric.MET -> VPOperateManager.getInstance().stopDetectMet(writeResponse)
                    Metric.GSR -> VPOperateManager.getInstance().stopDetectGsr(writeResponse)
                    Metric.BODY_COMPOSITION -> VPOperateManager.getInstance().stopDetectBodyComponent(writeResponse)
                    Metric.BLOOD_COMPONENT -> VPOperateManager.getInstance().stopDetectBloodComponent(writeResponse)
                    // HRV is stopped only while a mini-checkup listener exists. Otherwise no
                    // command is sent.
                    Metric.HRV -> if (miniCheckupListener != null) stopMiniCheckup()
                    else -> Unit
                }
            }.onFailure { e ->
                log("停测指令下发失败（${metric.code}）：${e.message}")
            }
        }
        serialQueue.abort()
    }

    /**
     * Any failure while querying the device counts as no multi-lead ECG support.
     */
    override val supportsMultiLeadEcg: Boolean
        get() = runCatching { vpSp().isSupportEcgMultiLead() }.getOrDefault(false)
}

/** 设备功能支持回执：首次收到时视为连接确认成功。 */
private class DeviceFuctionListener(
    private val confirmed: AtomicBoolean,
    private val adapter: EvmeroAdapter,
    private val done: (Boolean) -> Unit,
) : IDeviceFuctionDataListener {

    /**
     * Only the first report completes the handshake. Later reports are ignored, and
     * lastFunctionSupport keeps the first value.
     */
    override fun onFunctionSupportDataChange(functionSupport: FunctionDeviceSupportData) {
        if (confirmed.compareAndSet(false, true)) {
            adapter.lastFunctionSupport = functionSupport
            adapter.handshakeDone.set(true)
            adapter.connecting.set(false)
            // 连接已成功：取消连接超时看门狗，避免误触发
            adapter.cancelConnectWatchdog()
            // Time sync is queued only after the handshake succeeds, never on the timeout path.
            adapter.syncDeviceTime()
            adapter.scheduleCapabilityPublish()
            done(true)
        }
    }

    override fun onDeviceFunctionPackage1Report(pkg: DeviceFunctionPackage1) {}

    /**
     * Packages 2 and 3 are stored on every report, including those after the handshake.
     * isHrvSupported reads package 2, and applySamplingProfile reads package 3.
     */
    override fun onDeviceFunctionPackage2Report(pkg: DeviceFunctionPackage2) {
        adapter.lastPkg2 = pkg
        adapter.scheduleCapabilityPublish()
    }

    override fun onDeviceFunctionPackage3Report(pkg: DeviceFunctionPackage3) {
        adapter.lastPkg3 = pkg
        adapter.scheduleCapabilityPublish()
    }

    override fun onDeviceFunctionPackage4Report(pkg: DeviceFunctionPackage4) {}

    override fun onDeviceFunctionPackage5Report(pkg: DeviceFunctionPackage5) {}
}

private class PersonInfoListener(
    private val done: (Boolean) -> Unit,
) : IPersonInfoDataListener {
    /**
     * Any status other than OPRATE_SUCCESS is reported to the queue as a failure.
     */
    override fun OnPersoninfoDataChange(status: EOprateStauts) = done(status == EOprateStauts.OPRATE_SUCCESS)
}

private class SettingTimeListener(
    private val adapter: EvmeroAdapter,
    private val setting: DeviceTimeSetting,
    private val ab: AtomicBoolean,
    private val done: (Boolean) -> Unit,
) : IResponseListener {
    /**
     * The receipt completes the job with `true` whatever `state` is. Only a thrown send failure
     * yields `false`.
     */
    override fun response(state: Int) {
        adapter.log("设备校时下发回执：state=$state，$setting，24 小时制")
        if (ab.compareAndSet(false, true)) {
            done(true)
        }
    }
}

private class OriginProgressListener(
    private val adapter: EvmeroAdapter,
    private val metric: Metric,
) : IOriginProgressListener {
    override fun onReadOriginProgressDetail(
        day: Int,
        date: String?,
        allPackage: Int,
        currentPackage: Int,
    ) {
        adapter.log("读趋势明细 ${metric.code} day=$day date=$date")
    }

    override fun onReadOriginProgress(progress: Float) {}

    override fun onReadOriginComplete() {
        adapter.log("读趋势完成 ${metric.code}")
        adapter.scheduleCapabilityPublish()
    }
}

private class SleepDataListener(
    private val adapter: EvmeroAdapter,
) : ISleepDataListener {
    override fun onSleepDataChange(day: String?, sleepData: SleepData?) {
        adapter.log("读睡眠 date=$day")
    }

    override fun onSleepProgress(progress: Float) {}

    override fun onSleepProgressDetail(day: String?, packagenumber: Int) {
        adapter.log("读睡眠明细 date=$day package=$packagenumber")
    }

    override fun onReadSleepComplete() {
        adapter.log("读睡眠完成")
    }
}

private class HrvOriginListener(
    private val finished: Ref.BooleanRef,
    private val adapter: EvmeroAdapter,
    private val mac: String,
    private val done: (Boolean) -> Unit,
) : IOriginProgressListener {
    override fun onReadOriginProgressDetail(
        day: Int,
        date: String?,
        allPackage: Int,
        currentPackage: Int,
    ) {}

    override fun onReadOriginProgress(progress: Float) {}

    override fun onReadOriginComplete() {
        adapter.log("read HRV origin mac=$mac")
        // Guarded by `finished` so a repeated completion, or the send-failure path, cannot report
        // to the queue twice.
        if (!finished.element) {
            finished.element = true
            done(true)
        }
    }
}
