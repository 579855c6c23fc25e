package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.NotifyChannel
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.WomenCycleConfig
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IBPSettingDataListener
import com.evmero.protocol.listener.data.IBloodComponentOptListener
import com.evmero.protocol.listener.data.IBloodGlucoseChangeListener
import com.evmero.protocol.listener.data.ICameraDataListener
import com.evmero.protocol.listener.data.ISocialMsgDataListener
import com.evmero.protocol.listener.data.IWomenDataListener
import com.evmero.protocol.model.datas.BpSettingData
import com.evmero.protocol.model.datas.WomenData
import com.evmero.protocol.model.enums.EBloodGlucoseRiskLevel
import com.evmero.protocol.model.enums.EBloodGlucoseStatus
import com.evmero.protocol.model.enums.ECameraStatus
import com.evmero.protocol.model.enums.EWomenStatus
import com.evmero.protocol.model.settings.BpSetting
import com.evmero.protocol.model.settings.WomenSetting

/**
 * 微迈（Evmero）协议族适配器：底层是微迈 SDK 的 [VPOperateManager] 单例 + 写回调。
 *
 * SDK 数据回调都被翻译成 [VendorEvent] 通过 emit 发出。
 */
class EvmeroAdapter : VendorAdapter {

    /**
     * This object implements both IBleWriteResponse and BleWriteResponse, so one instance can go
     * to SDK calls that expect either type. Write status codes are dropped here, and results come
     * only from the data listeners.
     */
    private val writeResponse = object : IBleWriteResponse, BleWriteResponse {
        override fun onResponse(code: Int) {}
    }
    private var currentMac: String? = null
    private var cameraListener: ICameraDataListener? = null
    /**
     * This holds the last channel data read from the device. setNotifyChannel edits it in place
     * and writes it back, and both push methods do nothing while it is null.
     */
    private var socialMsgData: com.evmero.protocol.model.datas.FunctionSocailMsgData? = null

    // ===================== 远程相机模式（startCamera/stopCamera）=====================

    override fun startCameraMode() {
        // With no connected device this returns without emitting any event.
        val mac = currentMac ?: return
        // If the device cannot do remote camera, a closed state with a reason is emitted and no
        // command is sent.
        if (!supportsCameraRemote) {
            emit(VendorEvent.CameraState(mac, false, "当前戒指不支持拍照能力"))
            return
        }
        val listener = object : ICameraDataListener {
            override fun OnCameraDataChange(status: ECameraStatus?) {
                // Status values not listed, including null, are ignored.
                when (status) {
                    ECameraStatus.DEVICE_OPEN_SUCCESS,
                    ECameraStatus.OPEN_SUCCESS ->
                        emit(VendorEvent.CameraState(mac, true))
                    ECameraStatus.TAKEPHOTO_CAN ->
                        emit(VendorEvent.CameraShutter(mac))
                    ECameraStatus.TAKEPHOTO_CAN_NOT ->
                        emit(VendorEvent.CameraState(mac, true, "设备端无法触发拍照"))
                    ECameraStatus.CLOSE_SUCCESS ->
                        emit(VendorEvent.CameraState(mac, false))
                    ECameraStatus.OPEN_FALI,
                    ECameraStatus.CLOSE_FAIL ->
                        emit(VendorEvent.CameraState(mac, false, status?.name))
                    else -> Unit
                }
            }
        }
        // The listener is kept so stopCameraMode can pass the same instance, and it marks that
        // camera mode was entered. It is stored before the device confirms the open.
        cameraListener = listener
        log("进入远程相机模式（startCamera）")
        VPOperateManager.getInstance().startCamera(writeResponse, listener)
    }

    override fun stopCameraMode() {
        val listener = cameraListener ?: return   // 没进过相机模式则不发 stopCamera
        // The listener is cleared before sending, so a second stop call does nothing.
        cameraListener = null
        log("退出远程相机模式（stopCamera）")
        VPOperateManager.getInstance().stopCamera(writeResponse, listener)
    }

    override val supportsCalibration: Boolean = true

    /**
     * ===================== 血压校准（settingDetectBP）=====================
     * 发 [BpSetting]，ACK 回 [BpSettingData]。
     */
    override fun setBloodPressureCalibration(enabled: Boolean, high: Int, low: Int) {
        log("血压校准 settingDetectBP enabled=$enabled high=$high low=$low")
        // high and low are passed to the device with no range check here.
        val setting = BpSetting(enabled, high, low)
        VPOperateManager.getInstance().settingDetectBP(
            writeResponse, object : IBPSettingDataListener {
                override fun onDataChange(data: BpSettingData?) {
                    // 此处仅用于确认保存成功
                    val mac = currentMac ?: return
                    emit(VendorEvent.DeviceOpResult(mac, "bpCalibration", true, "血压校准已保存"))
                }
            }, setting
        )
    }

    /**
     * ===================== 血糖校准（setBloodGlucoseAdjustingData）=====================
     * 发校准开关 + 基准值。
     *
     * 【VendorEvent】onBloodGlucoseAdjustingSettingSuccess 成功 → DeviceOpResult true；
     * onBloodGlucoseAdjustingSettingFailed → DeviceOpResult false。
     */
    override fun setBloodGlucoseCalibration(enabled: Boolean, value: Float) {
        log("血糖校准 setBloodGlucoseAdjustingData enabled=$enabled value=$value")
        VPOperateManager.getInstance().setBloodGlucoseAdjustingData(
            value, enabled, writeResponse, object : IBloodGlucoseChangeListener {
                override fun onBloodGlucoseAdjustingSettingSuccess(open: Boolean, value: Float) {
                    val mac = currentMac ?: return
                    emit(VendorEvent.DeviceOpResult(mac, "bgCalibration", true, "血糖校准已保存"))
                }
                override fun onBloodGlucoseAdjustingSettingFailed() {
                    // Unlike the success path, a failure is still emitted when no device is
                    // connected, with an empty mac.
                    val mac = currentMac
                    emit(VendorEvent.DeviceOpResult(
                        mac ?: "", "bgCalibration", false, "血糖校准保存失败"
                    ))
                }
                // These callbacks are required by the interface. This operation does not act on
                // them.
                override fun onBGMultipleAdjustingSettingSuccess() {}
                override fun onBGMultipleAdjustingSettingFailed() {}
                override fun onBloodGlucoseAdjustingReadSuccess(open: Boolean, value: Float) {}
                override fun onBloodGlucoseAdjustingReadFailed() {}
                override fun onBGMultipleAdjustingReadSuccess(
                    open: Boolean,
                    fasting: com.evmero.protocol.model.datas.MealInfo?,
                    beforeMeal: com.evmero.protocol.model.datas.MealInfo?,
                    afterMeal: com.evmero.protocol.model.datas.MealInfo?
                ) {}
                override fun onBGMultipleAdjustingReadFailed() {}
                override fun onBloodGlucoseDetect(
                    glucose: Int, value: Float,
                    eBloodGlucoseRiskLevel: EBloodGlucoseRiskLevel?
                ) {}
                override fun onBloodGlucoseStopDetect() {}
                override fun onDetectError(
                    glucose: Int, eBloodGlucoseStatus: EBloodGlucoseStatus?
                ) {}
            }
        )
    }

    /**
     * ===================== 血液成分校准（settingBloodComponentCalibration）=====================
     * 发校准开关 + 尿酸/总胆固醇/甘油三酯/高密度脂蛋白/低密度脂蛋白基准值。
     * 该指令的写回调按 [BleWriteResponse] 传入。
     * onBloodCompositionSettingSuccess → DeviceOpResult true；
     * onBloodCompositionSettingFailed → DeviceOpResult false。
     *
     * @param enabled 校准开关
     * @param uricAcid 尿酸
     * @param tcho 总胆固醇
     * @param tag 甘油三酯
     * @param hdl 高密度脂蛋白
     * @param ldl 低密度脂蛋白
     */
    override fun setBloodComponentCalibration(
        enabled: Boolean,
        uricAcid: Float,
        tcho: Float,
        tag: Float,
        hdl: Float,
        ldl: Float,
    ) {
        log("血液成分校准 settingBloodComponentCalibration enabled=$enabled")
        val comp = com.evmero.protocol.model.datas.BloodComponent(uricAcid, tcho, tag, hdl, ldl)
        VPOperateManager.getInstance().settingBloodComponentCalibration(
            writeResponse as BleWriteResponse, enabled, comp,
            object : IBloodComponentOptListener {
                override fun onBloodCompositionSettingSuccess(
                    isOpen: Boolean,
                    bloodComposition: com.evmero.protocol.model.datas.BloodComponent,
                ) {
                    val mac = currentMac ?: return
                    emit(VendorEvent.DeviceOpResult(mac, "bloodCalibration", true, "血液成分校准已保存"))
                }
                override fun onBloodCompositionSettingFailed() {
                    val mac = currentMac
                    emit(VendorEvent.DeviceOpResult(
                        mac ?: "", "bloodCalibration", false, "血液成分校准保存失败"
                    ))
                }
                override fun onBloodCompositionReadSuccess(
                    isOpen: Boolean,
                    bloodComposition: com.evmero.protocol.model.datas.BloodComponent,
                ) {}
                override fun onBloodCompositionReadFailed() {}
            }
        )
    }

    // ===================== 社交类通知 =====================
    // 开关设置 + 内容推送；设备端渠道未开启时不推送。

    /** EFunctionStatus -> 是否开启（仅 SUPPORT_OPEN 视为开）。 */
    private fun statusOpen(s: com.evmero.protocol.model.enums.EFunctionStatus?) =
        s == com.evmero.protocol.model.enums.EFunctionStatus.SUPPORT_OPEN

    /**
     * Null, UNSUPPORT and UNKONW count as unsupported. SUPPORT_CLOSE counts as supported but not
     * open.
     */
    private fun statusSupported(s: com.evmero.protocol.model.enums.EFunctionStatus?) =
        s != null &&
            s != com.evmero.protocol.model.enums.EFunctionStatus.UNSUPPORT &&
            s != com.evmero.protocol.model.enums.EFunctionStatus.UNKONW

    /** FunctionSocailMsgData -> NotifyChannelsReceived（固定渠道顺序 + 可读中文名）。 */
    private fun emitNotifyChannels(d: com.evmero.protocol.model.datas.FunctionSocailMsgData) {
        // The data is cached before the mac check, so a read that arrives with no connected device
        // still lets later set and push calls work.
        socialMsgData = d
        val mac = currentMac ?: return
        // The eight channels are always emitted in this fixed order. Their codes must match the
        // branches in setNotifyChannel and pushNotification.
        emit(
            VendorEvent.NotifyChannelsReceived(
                mac = mac,
                channels = listOf(
                    NotifyChannel("phone", "来电", statusOpen(d.phone), statusSupported(d.phone)),
                    NotifyChannel("msg", "短信", statusOpen(d.msg), statusSupported(d.msg)),
                    NotifyChannel("wechat", "微信", statusOpen(d.wechat), statusSupported(d.wechat)),
                    NotifyChannel("qq", "QQ", statusOpen(d.qq), statusSupported(d.qq)),
                    NotifyChannel("dingding", "钉钉", statusOpen(d.dingding), statusSupported(d.dingding)),
                    NotifyChannel("wxWork", "企业微信", statusOpen(d.wxWork), statusSupported(d.wxWork)),
                    NotifyChannel("gmail", "邮件", statusOpen(d.gmail), statusSupported(d.gmail)),
                    NotifyChannel("other", "其他", statusOpen(d.other), statusSupported(d.other)),
                ),
            )
        )
    }

    /**
     * Each call builds a fresh listener. Both SDK callback variants go to the same handler, and
     * null data is ignored.
     */
    private fun socialMsgListener() = object : ISocialMsgDataListener {
        override fun onSocialMsgSupportDataChange(d: com.evmero.protocol.model.datas.FunctionSocailMsgData?) {
            d?.let { emitNotifyChannels(it) }
        }
        override fun onSocialMsgSupportDataChange2(d: com.evmero.protocol.model.datas.FunctionSocailMsgData?) {
            d?.let { emitNotifyChannels(it) }
        }
    }

    /** 读设备端通知渠道开关（readSocialMsg），emit NotifyChannelsReceived 同步设置页。 */
    override fun readNotifySettings() {
        log("读取通知渠道（readSocialMsg）")
        VPOperateManager.getInstance()
            .readSocialMsg(writeResponse, socialMsgListener())
    }

    /**
     * 设置单个渠道开关。在最后一次读到的 data 上改 code 对应渠道后回写（保留其它渠道）。
     * 尚未读到 data 时 emit 错误并跳过，让用户先刷新设置。
     */
    override fun setNotifyChannel(code: String, open: Boolean) {
        // With no prior read there is no data to edit. The other channels would be lost, so the
        // call reports an error instead.
        val d = socialMsgData ?: run {
            emit(VendorEvent.Error("notify", "请先读取通知设置"))
            return
        }
        val t = if (open)
            com.evmero.protocol.model.enums.EFunctionStatus.SUPPORT_OPEN
        else
            com.evmero.protocol.model.enums.EFunctionStatus.SUPPORT_CLOSE
        // Any code not listed here changes the "other" channel, so an unknown or misspelled code
        // overwrites that channel's setting.
        when (code) {
            "phone" -> d.phone = t
            "msg" -> d.msg = t
            "wechat" -> d.wechat = t
            "qq" -> d.qq = t
            "dingding" -> d.dingding = t
            "wxWork" -> d.wxWork = t
            "gmail" -> d.gmail = t
            else -> d.other = t
        }
        log("设置通知渠道 $code open=$open")
        VPOperateManager.getInstance()
            .settingSocialMsg(writeResponse, socialMsgListener(), d)
        // Success is reported as soon as settingSocialMsg returns, without waiting for the
        // listener. The cached data has already been changed by then, whatever the device answers.
        currentMac?.let { emit(VendorEvent.DeviceOpResult(it, "notify", true, "已保存")) }
    }

    /**
     * 把通知内容推送给戒指；未读到通知功能或设备端该渠道未开启时跳过。
     * @param packageName 来源包名，仅用于日志
     * @param channel 通知渠道代码（wechat/wxWork/qq/msg/sms/dingding，其余按 other 处理）
     * @param title 通知标题
     * @param content 通知内容
     */
    override fun pushNotification(packageName: String, channel: String, title: String, content: String) {
        val d = socialMsgData ?: run {
            log("跳过通知推送：未读取到通知功能")
            return
        }
        // "phone", "gmail" and any unlisted channel map to OTHER, so they are gated by d.other,
        // not by their own switches.
        val esm = when (channel) {
            "wechat" -> com.evmero.protocol.model.enums.ESocailMsg.WECHAT
            "qq" -> com.evmero.protocol.model.enums.ESocailMsg.QQ
            "dingding" -> com.evmero.protocol.model.enums.ESocailMsg.DINGDING
            "wxWork" -> com.evmero.protocol.model.enums.ESocailMsg.WXWORK
            "msg", "sms" -> com.evmero.protocol.model.enums.ESocailMsg.SMS
            else -> com.evmero.protocol.model.enums.ESocailMsg.OTHER
        }
        val status = when (esm) {
            com.evmero.protocol.model.enums.ESocailMsg.WECHAT -> d.wechat
            com.evmero.protocol.model.enums.ESocailMsg.QQ -> d.qq
            com.evmero.protocol.model.enums.ESocailMsg.DINGDING -> d.dingding
            com.evmero.protocol.model.enums.ESocailMsg.WXWORK -> d.wxWork
            com.evmero.protocol.model.enums.ESocailMsg.SMS -> d.msg
            else -> d.other
        }
        if (!statusOpen(status)) {
            log("跳过通知推送：设备端渠道 $channel 未开启")
            return
        }
        // Text is trimmed before it is cut. A 50-character title keeps its first 40 characters,
        // and a blank title becomes "新消息". A blank content falls back to the final title, and
        // content longer than 120 characters is cut to 120.
        val safeTitle = title.trim().take(40).ifBlank { "新消息" }
        val safeContent = content.trim().take(120).ifBlank { safeTitle }
        // Exceptions from the SDK are logged here and not rethrown to the caller.
        runCatching {
            VPOperateManager.getInstance()
                .sendSocialMsgContent(
                    writeResponse,
                    com.evmero.protocol.model.settings.ContentSocailSetting(esm, safeTitle, safeContent)
                )
        }.onSuccess {
            log("推送通知 $channel（$packageName）：$safeTitle")
        }.onFailure { e ->
            log("推送通知失败：${e.message}")
        }
    }

    /**
     * 把来电信息推送给戒指；未读到通知功能或设备端来电渠道未开启时跳过。
     */
    override fun pushCall(name: String?, number: String?) {
        // Unlike pushNotification, a missing read returns without a log line.
        val d = socialMsgData ?: return
        if (!statusOpen(d.phone)) {
            log("跳过来电推送：设备端来电渠道未开启")
            return
        }
        // A null or blank name becomes "来电". A null number becomes an empty string and is sent
        // with no placeholder.
        val safeName = (name ?: "").trim().take(20).ifBlank { "来电" }
        val safeNumber = (number ?: "").trim().take(20)
        runCatching {
            VPOperateManager.getInstance()
                .sendSocialMsgContent(
                    writeResponse,
                    com.evmero.protocol.model.settings.ContentPhoneSetting(
                        com.evmero.protocol.model.enums.ESocailMsg.PHONE, safeName, safeNumber
                    )
                )
        }.onSuccess {
            log("推送来电：$safeName")
        }.onFailure {
            log("推送来电失败：${it.message}")
        }
    }

    // ===================== 女性生理期 =====================

    override val supportsWomenConfig: Boolean
        get() = runCatching { vpSp().isSupportWomenSetting() }.getOrDefault(false)

    private var womenSetting: WomenSetting? = null

    /**
     * Null and any unlisted status map to "未知".
     */
    private fun womenStatusLabel(status: EWomenStatus?) = when (status) {
        EWomenStatus.CLOSE -> "未开启"
        EWomenStatus.PM -> "经期"
        EWomenStatus.PREGNANCY -> "备孕"
        EWomenStatus.GRAVIDA -> "怀孕中"
        EWomenStatus.BIRTH -> "产后"
        else -> "未知"
    }

    /**
     * A null womenStatus becomes 0 with the label "未知". A null menesLasterday leaves
     * lastPeriodDate null.
     */
    private fun emitWomen(s: WomenSetting) {
        val mac = currentMac ?: return
        emit(
            VendorEvent.WomenConfigReceived(
                mac = mac,
                config = WomenCycleConfig(
                    womenStatus = s.womenStatus?.value ?: 0,
                    statusLabel = womenStatusLabel(s.womenStatus),
                    menseLength = s.menseLength,
                    menseInterval = s.menesInterval,
                    lastPeriodDate = s.menesLasterday?.let { deviceInstant(null, it) },
                ),
            )
        )
    }

    private fun womenListener() = object : IWomenDataListener {
        override fun onWomenDataChange(d: WomenData?) {
            // Null data or a null setting is ignored. The setting is cached before emitWomen, so
            // it is kept even when emitWomen drops the event for lack of a mac.
            val s = d?.womenSetting ?: return
            womenSetting = s
            emitWomen(s)
        }
    }

    companion object
}
