/*
 * Routes each event from a vendor device layer into the domain's state. Every raw event first goes
 * through MetricSanity.sanitize; a null result turns it into a "sanity" Error that is emitted and
 * replied, and the handler returns at once. A kept event is logged as a one-line summary, then
 * written to the event stream, then replied unless it is bulk traffic. Next, failures and chosen
 * device actions go to the message center. Last, the matching state flows, sample cache and
 * heartbeat are updated.
 */
package com.vellenex.app.domain

import android.util.Log
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.WorkoutMetrics

/**
 * 厂商事件分发：先经 MetricSanity 越界裁决，记录全部越界时丢弃并以 Error 事件上报；
 * 其余事件写入事件流、消息中心及各状态快照。
 */
internal suspend fun DeviceDomain.handleVendorEvent(raw: VendorEvent, vendorId: String) {
    // A non-null result is used in place of raw from here on, so every later step sees the
    // sanitized event, not the one the device sent.
    val event = when (val judged = MetricSanity.sanitize(raw)) {
        is VendorEvent -> judged
        null -> {
            // Only the event's class name is logged, so the out-of-range values themselves never
            // reach the log.
            Log.w("VellenexBLE", "[domain] $vendorId 事件被丢弃（记录全部越界）：${raw::class.java.simpleName}")
            // Only a OneShotResult can name the measurement in its message; every other dropped
            // event gets the same generic retry text.
            val dropped = when (raw) {
                is VendorEvent.OneShotResult -> {
                    // When the sample has a metric, the message shows its display label; otherwise
                    // it falls back to the generic text.
                    val metric = raw.sample.metric
                    VendorEvent.Error(
                        "sanity",
                        if (metric != null)
                            "设备同步的${metric.display}数值超出可测范围，已丢弃；请保持静置、佩戴贴合后重测"
                        else
                            "设备同步数据超出可测范围，已丢弃；请重试",
                    )
                }
                else -> VendorEvent.Error("sanity", "设备同步数据超出可测范围，已丢弃；请重试")
            }
            // The dropped error is emitted and replied, but the return skips the message center
            // and reportHeartbeat. A rejected reading therefore never counts as a failed
            // heartbeat.
            _eventStream.tryEmit(dropped)
            reply(dropped)
            return
        }
    }
    // This when has no else branch, so it must cover every VendorEvent type. Adding a new event
    // type stops this compiling until it gets a summary line here.
    val summary = when (event) {
        is VendorEvent.Found -> "Found ${event.device.mac} ${event.device.name} rssi=${event.device.rssi}"
        is VendorEvent.Connected -> "Connected ${event.mac}"
        is VendorEvent.Disconnected -> "Disconnected ${event.mac}"
        is VendorEvent.CapabilitiesReady -> "CapabilitiesReady ${event.mac} ${event.capabilities.size} 项"
        is VendorEvent.AddressMigrated -> "AddressMigrated ${event.oldMac} → ${event.newMac}"
        is VendorEvent.SampleReceived -> "SampleReceived ${event.mac} ${event.sample.metric.code}=${event.sample.value}"
        is VendorEvent.OneShotResult -> "OneShotResult ${event.mac} ${event.sample.metric.code}=${event.sample.value}"
        is VendorEvent.MiniCheckupResult -> "MiniCheckupResult ${event.mac} ${event.samples.size} 项"
        is VendorEvent.OneShotProgress -> "OneShotProgress ${event.mac} ${event.progress}%"
        is VendorEvent.EcgResult -> "EcgResult ${event.mac} finished=${event.reading.finished} points=${event.reading.waveformMv.size}"
        is VendorEvent.EcgHistoryReceived -> "EcgHistoryReceived ${event.mac} n=${event.readings.size}"
        is VendorEvent.EcgInfo -> "EcgInfo ${event.mac} sample=${event.sampleFrequency} draw=${event.drawFrequency} type=${event.ecgType}"
        is VendorEvent.EcgLiveState -> "EcgLiveState ${event.mac} hr=${event.heartRate} qtc=${event.qtc} hrv=${event.hrv} wear=${event.wear} ${event.progress}%"
        is VendorEvent.EcgDiagnosisResult -> "EcgDiagnosisResult ${event.mac} success=${event.success} risk=${event.diseaseRisk}"
        is VendorEvent.MultiLeadEcgProgress -> "MultiLeadEcgProgress ${event.progress}% leadOff=${event.leadOff} hr=${event.heart}"
        is VendorEvent.MultiLeadEcgFrame -> "MultiLeadEcgFrame lead=${event.lead} n=${event.adc.size}"
        is VendorEvent.MultiLeadEcgResult -> "MultiLeadEcgResult success=${event.success} hr=${event.avgHeart} qt=${event.avgQt} hrv=${event.avgHrv}"
        is VendorEvent.MultiLeadEcgFailed -> "MultiLeadEcgFailed ${event.reason}"
        is VendorEvent.PttModeChanged -> "PttModeChanged inPttMode=${event.inPttMode}"
        is VendorEvent.PttProgress -> "PttProgress ${event.progress}%"
        is VendorEvent.PttFrame -> "PttFrame n=${event.adc.size}"
        is VendorEvent.PttResult -> "PttResult hr=${event.aveHeart} hrv=${event.aveHrv}"
        is VendorEvent.AlarmsReceived -> "AlarmsReceived n=${event.alarms.size}"
        is VendorEvent.ContactsReceived -> "ContactsReceived n=${event.contacts.size}"
        is VendorEvent.HealthRemindsReceived -> "HealthRemindsReceived n=${event.reminds.size}"
        is VendorEvent.RemindersReceived -> "RemindersReceived n=${event.reminders.size}"
        is VendorEvent.SportRecordsReceived -> "SportRecordsReceived n=${event.records.size}"
        is VendorEvent.ActivityReceived -> "ActivityReceived n=${event.days.size} today=${event.days.lastOrNull()?.steps ?: 0}"
        is VendorEvent.WorkoutStarted -> "WorkoutStarted ${event.mac} type=${event.type}"
        is VendorEvent.WorkoutMetricsReceived -> "WorkoutMetricsReceived dur=${event.metrics.durationSec}s hr=${event.metrics.heartRate} paused=${event.paused}"
        is VendorEvent.WorkoutStopped -> "WorkoutStopped ${event.mac}"
        is VendorEvent.WorkoutFailed -> "WorkoutFailed ${event.mac} ${event.message}"
        is VendorEvent.NotifyChannelsReceived -> "NotifyChannelsReceived n=${event.channels.size}"
        is VendorEvent.WomenConfigReceived -> "WomenConfigReceived ${event.config.statusLabel}"
        is VendorEvent.ApneaConfigReceived -> "ApneaConfigReceived open=${event.config.open}"
        is VendorEvent.SosCallTimesReceived -> "SosCallTimesReceived times=${event.times} range=${event.minTimes}-${event.maxTimes}"
        is VendorEvent.AutoMeasureSettingsReceived -> "AutoMeasureSettingsReceived n=${event.settings.size}"
        is VendorEvent.BgMultiCalibrationReceived -> "BgMultiCalibrationReceived open=${event.config.open} breakfast=${event.config.breakfast.beforeMmol}/${event.config.breakfast.afterMmol}"
        is VendorEvent.HrvAnalysisReceived -> "HrvAnalysisReceived date=${event.date} n=${event.items.size}"
        is VendorEvent.AutoMeasureSettingApplied -> "AutoMeasureSettingApplied ${event.setting.type.code} open=${event.setting.open}"
        is VendorEvent.DeviceInfoReceived -> "DeviceInfoReceived firmware=${event.firmware} battery=${event.battery}"
        is VendorEvent.CameraState -> "CameraState open=${event.open} ${event.message.orEmpty()}"
        is VendorEvent.CameraShutter -> "CameraShutter"
        is VendorEvent.DeviceOpResult -> "DeviceOpResult ${event.op} ok=${event.ok} ${event.message.orEmpty()}"
        is VendorEvent.FindDeviceState -> "FindDeviceState ${event.state}"
        is VendorEvent.PhoneFindRequested -> "PhoneFindRequested ${event.mac}"
        is VendorEvent.SleepNightReceived -> "SleepNightReceived ${event.mac}"
        is VendorEvent.OtaProgress -> "OtaProgress ${event.mac} ${event.percent}% err=${event.error}"
        is VendorEvent.SdkStatus -> "SdkStatus ok=${event.ok}"
        is VendorEvent.Error -> "Error ${event.op}: ${event.message}"
    }
    // The summary is logged before any state changes, so the log shows the event even if a later
    // step throws.
    Log.i("VellenexBLE", "[domain] $vendorId -> $summary")

    // The stream is written and the reply handed on to the latest-event snapshot before the message
    // center and the state snapshots. What a sync, a connect or a workout streams and no screen
    // waits for goes to the stream only, so the snapshot keeps the device's replies to the screens.
    _eventStream.tryEmit(event)
    // For example, a SampleReceived from a sync reaches stream collectors but never replaces the
    // reply a screen is waiting on.
    if (!event.streamed()) reply(event)

    // 设备侧操作结果 / 查找设备 状态 → 写入消息中心（失败必报；成功只报关注项）
    when (event) {
        is VendorEvent.DeviceOpResult -> if (!event.ok || event.op in setOf("powerOff", "factoryReset", "restart")) {
            // Failed operations are always recorded. Successful ones are recorded only for
            // powerOff, factoryReset and restart. If the device sent no message, the text falls
            // back to a done or failed phrase chosen by ok.
            messages.add(opLabel(event.op), event.message ?: (if (event.ok) "操作已完成" else "操作失败"), event.op)
        }
        is VendorEvent.FindDeviceState ->
            if (event.state != "finding") {
                // The "finding" state is skipped above, so only final outcomes reach the message
                // center. Any state not listed here is shown as its raw string.
                val text = when (event.state) {
                    "not_found" -> "未找到设备"
                    "found" -> "设备已响应（灯/屏幕亮起）"
                    "unsupported" -> "当前设备不支持手机查找"
                    else -> event.state
                }
                // Every finished lookup shares the "findDevice" key, as each phone-find request
                // shares "findPhone".
                messages.add("查找设备", text, "findDevice")
            }
        is VendorEvent.PhoneFindRequested ->
            messages.add("查找手机", "设备发起查找手机，已响铃/振动提醒", "findPhone")
        is VendorEvent.Error -> messages.add(opLabel(event.op), event.message, event.op)
        else -> Unit
    }

    // This second pass updates state snapshots. PhoneFindRequested and Error match in both whens,
    // so each gets a message entry and a state change.
    when (event) {
        is VendorEvent.Found -> {
            // MACs are compared ignoring case here and in the other scan and workout lookups, so
            // "aa:bb" and "AA:BB" count as one device.
            val mac = event.device.mac
            // An earlier entry for the same device is removed, and the new one is appended at the
            // end. For example, a list of [X, Y] plus a fresh Y gives [X, Y'], with Y' holding the
            // latest RSSI.
            _scanResults.value = _scanResults.value
                .filterNot { it.mac.equals(mac, ignoreCase = true) } + event.device
        }
        is VendorEvent.Connected -> {
            // 连接成功：标记已绑定，移出扫描列表并结束握手等待
            update(event.mac) { it.copy(state = BindState.BOUND) }
            // Once connected, the device leaves the scan list, so a later scan shows only devices
            // that are still unbound.
            _scanResults.value = _scanResults.value
                .filterNot { it.mac.equals(event.mac, ignoreCase = true) }
            // Connected and CapabilitiesReady both finish the pending handshake. Because remove
            // takes the entry out, whichever event comes second finds nothing and completes
            // nothing.
            handshakes.remove(event.mac)?.complete(Unit)
        }
        is VendorEvent.CapabilitiesReady -> {
            // Capabilities are saved before the scheduler hears of the connection.
            persistCapabilities(event.mac, event.capabilities)
            // The scheduler is told of the connection only after the capabilities are saved.
            scheduler.onConnected(event.mac)
            // This completes the handshake here too, in case CapabilitiesReady arrives before
            // Connected.
            handshakes.remove(event.mac)?.complete(Unit)
        }
        is VendorEvent.AddressMigrated -> migrateMac(event.oldMac, event.newMac)
        is VendorEvent.Disconnected -> update(event.mac) {
            // If the event has no lastValidAt, the previous lastSyncAt is kept rather than
            // cleared.
            it.copy(state = BindState.DISCONNECTED, lastSyncAt = event.lastValidAt ?: it.lastSyncAt)
        }

        is VendorEvent.SampleReceived -> {
            // The single sample is cached under both vendor and MAC, and the vendor is then
            // reported healthy.
            cacheSamples(vendorId, event.mac, listOf(event.sample))
            // Any received sample counts as proof the vendor link works.
            reportHeartbeat(vendorId, true)
        }
        is VendorEvent.SleepNightReceived -> {
            // A sleep night becomes one sample through toSample before it is cached.
            cacheSamples(vendorId, event.mac, listOf(toSample(event.night)))
            reportHeartbeat(vendorId, true)
        }
        is VendorEvent.OneShotResult -> {
            // A one-shot result reaching here has already passed the sanity check that runs at the
            // top.
            cacheSamples(vendorId, event.mac, listOf(event.sample))
            reportHeartbeat(vendorId, true)
        }
        is VendorEvent.MiniCheckupResult -> {
            // New samples are appended to those already held, and nothing here clears them. Two
            // checkups in a row therefore show both sets.
            _miniCheckupResult.value =
                _miniCheckupResult.value + event.samples
            // Mini checkup samples are cached but, unlike single samples, send no heartbeat.
            cacheSamples(vendorId, event.mac, event.samples)
        }
        is VendorEvent.OneShotProgress -> Unit
        is VendorEvent.EcgResult -> {
            // Only the average heart rate of a finished ECG is cached, as one Metric.ECG sample.
            val avg = event.reading.aveHeart
            // Progress frames (not finished) and finished readings without an average cache
            // nothing.
            if (event.reading.finished && avg != null) {
                // The cached sample takes its time from observedAt and is marked REALTIME.
                cacheSamples(
                    vendorId,
                    event.mac,
                    listOf(Sample(Metric.ECG, avg.toDouble(), event.reading.observedAt, SampleOrigin.REALTIME, false)),
                )
            }
            // Only a finished reading with no average counts as a failure. For example, finished
            // with no average gives ok=false, while unfinished, or finished with 72, gives
            // ok=true.
            val ok = !event.reading.finished || event.reading.aveHeart != null
            reportHeartbeat(vendorId, ok)
        }

        is VendorEvent.EcgHistoryReceived -> for (reading in event.readings) EcgArchive.record(reading)

        is VendorEvent.ActivityReceived -> {
            // Days are merged by date, not replaced as a whole list.
            val current = _activity.value[event.mac].orEmpty().associateBy { it.date }.toMutableMap()
            // An incoming day replaces the stored day with the same date. For example, stored [d1,
            // d2] plus incoming [d2', d3] gives [d1, d2', d3].
            for (day in event.days) current[day.date] = day
            // The merged days are sorted by date, so the last entry is the latest day, whatever
            // order the device sent them in.
            _activity.value = _activity.value + (event.mac to current.values.sortedBy { it.date })
        }

        is VendorEvent.WorkoutStarted ->
            _workout.value = DeviceDomain.WorkoutSnapshot(event.mac, event.type, System.currentTimeMillis(), WorkoutMetrics(), false, true)
        is VendorEvent.WorkoutMetricsReceived -> {
            // Metrics for a MAC other than the current workout's, or when no workout exists, are
            // ignored.
            _workout.value
                ?.takeIf { it.mac.equals(event.mac, ignoreCase = true) }
                ?.let { _workout.value = it.copy(metrics = event.metrics, paused = event.paused) }
            // The heartbeat is reported as healthy even when the metrics were ignored.
            reportHeartbeat(vendorId, true)
        }
        is VendorEvent.WorkoutStopped ->
            _workout.value = _workout.value?.copy(paused = false, active = false)
        is VendorEvent.WorkoutFailed ->
            reportHeartbeat(vendorId, false)

        is VendorEvent.AutoMeasureSettingsReceived ->
            _autoMeasureSettings.value = _autoMeasureSettings.value.associateBy { it.type }
                .let { current ->
                    current.toMutableMap().apply {
                        // Settings are keyed by type in insertion order. Known types keep their
                        // position with new values, and new types are added at the end.
                        event.settings.forEach { put(it.type, it) }
                    }.values.toList()
                }
        is VendorEvent.SosCallTimesReceived -> Unit
        is VendorEvent.AutoMeasureSettingApplied ->
            _autoMeasureSettings.value = _autoMeasureSettings.value.associateBy { it.type }
                .toMutableMap()
                .apply { put(event.setting.type, event.setting) }
                .values.toList()
        is VendorEvent.BgMultiCalibrationReceived ->
            _bgMultiCalibration.value = event.config
        is VendorEvent.HrvAnalysisReceived ->
            _hrvAnalysis.value = HrvAnalysisSnapshot(event.date, event.items)

        // ---- 设备侧发起操作：拍照快门 / 查找手机 触发 UI 联动 ----
        is VendorEvent.PhoneFindRequested -> _phoneFindRequested.value = true
        is VendorEvent.DeviceInfoReceived -> {
            // The stored device for this MAC is updated in place.
            update(event.mac) {
                // A null firmware or battery value keeps the stored one, so a partial report never
                // erases known data.
                it.copy(
                    firmware = event.firmware ?: it.firmware,
                    batteryPercent = event.battery ?: it.batteryPercent,
                )
            }
            // 上报了电量：交给低电量通知器判断是否提醒
            event.battery?.let { battery ->
                val name = _devices.value.find { it.mac.equals(event.mac, ignoreCase = true) }
                // The label is the device's model, else its name, else a generic word. The
                // notifier is nullable, so when it is absent no low-battery check runs.
                lowBatteryNotifier?.notifyIfNeeded(event.mac, name?.model ?: name?.name ?: "设备", battery)
            }
        }
        is VendorEvent.CameraState -> _cameraOpen.value = event.open
        is VendorEvent.CameraShutter -> _shutterTick.value =
            (_shutterTick.value) + 1

        is VendorEvent.Error -> reportHeartbeat(vendorId, false)
        else -> Unit
    }
}

/** What a sync, a connect or a workout sends in bulk and no reader of [DeviceDomain.events] matches on. */
private fun VendorEvent.streamed(): Boolean = this is VendorEvent.SampleReceived || this is VendorEvent.SleepNightReceived ||
    this is VendorEvent.MiniCheckupResult || this is VendorEvent.ActivityReceived || this is VendorEvent.WorkoutMetricsReceived ||
    this is VendorEvent.CapabilitiesReady || this is VendorEvent.DeviceInfoReceived
