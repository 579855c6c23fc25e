package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.WorkoutMetrics
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.base.IBleWriteResponse
import com.evmero.protocol.listener.data.IDeviceSportReportListener
import com.evmero.protocol.listener.data.ISportControlOptListener
import com.evmero.protocol.listener.data.ISportModelStateListener
import com.evmero.protocol.model.datas.EcgDetectResult
import com.evmero.protocol.model.datas.RunState
import com.evmero.protocol.model.datas.SportControlDataInfo
import com.evmero.protocol.model.datas.SportModelStateData
import com.evmero.protocol.model.datas.SportOpCode
import com.evmero.protocol.model.enums.ECheckWear
import com.evmero.protocol.model.enums.ESportControlType
import com.evmero.protocol.model.enums.ESportType
import com.evmero.protocol.util.EcgUtil

class EvmeroAdapter : VendorAdapter {

    companion object

    private var currentMac: String? = null

    private var workoutSportType: ESportType? = null
    private var workoutStarted = false
    private var workoutPaused = false
    private var lastWorkoutMetrics: WorkoutMetrics? = null
    private var workoutStateListener: ISportModelStateListener? = null

    private val writeResponse = IBleWriteResponse { }

    override fun startWorkout(type: String) {
        val mac = currentMac ?: return
        if (!supportsWorkout) {
            emit(VendorEvent.WorkoutFailed(mac, "当前设备不支持运动会话功能"))
            return
        }
        if (workoutStarted) {
            log("运动已在进行，忽略重复开始")
            return
        }
        // Any type other than "run" or "ride" becomes walking.
        workoutSportType = when (type) {
            "run" -> ESportType.OUTDOOR_RUNNING
            "ride" -> ESportType.OUTDOOR_RIDING
            else -> ESportType.OUTDOOR_WALK
        }
        // Set before the SDK call so repeat starts are ignored. It is cleared on OPEN_FAIL, on any
        // stop, or on a thrown error.
        workoutStarted = true
        workoutPaused = false
        lastWorkoutMetrics = WorkoutMetrics()
        log("开始设备运动 type=$type sportType=$workoutSportType")
        // A failure to register the report listener is swallowed and the start still goes ahead.
        runCatching {
            VPOperateManager.getInstance().setSportControlReportListener(object : IDeviceSportReportListener {
                override fun onSportControlDataChange(info: SportControlDataInfo) {
                    applyWorkoutData(mac, info)
                }
            })
        }
        val listener = object : ISportModelStateListener {
            override fun onSportModelStateChange(data: SportModelStateData?) {
                if (data == null) return
                val op = data.oprateStauts ?: return
                val running = data.deviceStauts
                val sportType = data.sportModeType
                log("运动状态回调：op=$op device=$running type=$sportType")
                when (op) {
                    ECheckWear.OPEN_SUCCESS -> emit(VendorEvent.WorkoutStarted(mac, type))
                    ECheckWear.OPEN_FAIL -> {
                        workoutStarted = false
                        emit(VendorEvent.WorkoutFailed(mac, "设备拒绝开始运动"))
                    }
                    ECheckWear.CLOSE_SUCCESS -> {
                        workoutStarted = false
                        emit(VendorEvent.WorkoutStopped(mac))
                    }
                    else -> Unit
                }
            }

            override fun onSportStopped() {
                workoutStarted = false
                emit(VendorEvent.WorkoutStopped(mac))
            }
        }
        workoutStateListener = listener
        val result = runCatching {
            // Only multi-sport devices receive the sport type.
            if (vpSp().isSupportMultSportModel()) {
                VPOperateManager.getInstance().startMultSportModel(
                    writeResponse,
                    listener,
                    workoutSportType
                )
            } else {
                VPOperateManager.getInstance().startSportModel(writeResponse, listener)
            }
        }
        // Only errors thrown synchronously land here. A device refusal arrives as OPEN_FAIL.
        result.exceptionOrNull()?.let { error ->
            workoutStarted = false
            emit(VendorEvent.WorkoutFailed(mac, "开始运动失败：${error.message}"))
        }
    }

    override fun pauseWorkout() = controlWorkout(ESportControlType.PAUSE)
    override fun resumeWorkout() = controlWorkout(ESportControlType.RESUME)
    override fun stopWorkout() = controlWorkout(ESportControlType.STOP)

    private fun controlWorkout(type: ESportControlType) {
        val mac = currentMac ?: return
        // The paused state is not checked, so pausing twice still sends the command.
        if (!workoutStarted) {
            log("运动控制 ${type.name}：当前无进行中的运动")
            return
        }
        val result = runCatching {
            VPOperateManager.getInstance().setSportControlInfo(
                writeResponse,
                type,
                workoutSportType,
                object : ISportControlOptListener {
                    override fun onSportControlOptFail() {
                        emit(VendorEvent.WorkoutFailed(mac, "运动控制失败：${type.name}"))
                    }

                    override fun onSportControlOptSuccess() {
                        log("运动控制成功：${type.name}")
                        when (type) {
                            ESportControlType.PAUSE -> {
                                workoutPaused = true
                                // Re-emits the last metrics with the new paused flag so listeners
                                // update before fresh data arrives.
                                emit(VendorEvent.WorkoutMetricsReceived(mac, lastWorkoutMetrics, true))
                            }
                            ESportControlType.RESUME -> {
                                workoutPaused = false
                                emit(VendorEvent.WorkoutMetricsReceived(mac, lastWorkoutMetrics, false))
                            }
                            ESportControlType.STOP -> {
                                workoutStarted = false
                                workoutPaused = false
                                emit(VendorEvent.WorkoutStopped(mac))
                            }
                            else -> Unit
                        }
                    }

                    override fun onSportControlDataChange(info: SportControlDataInfo) {
                        applyWorkoutData(mac, info)
                    }
                }
            )
        }
        result.exceptionOrNull()?.let { error ->
            emit(VendorEvent.WorkoutFailed(mac, "运动控制失败：${error.message}"))
        }
    }

    /**
     * Negative values are clamped to 0, a non-positive heart rate becomes null, and steps are
     * always 0.
     */
    private fun applyWorkoutData(mac: String, d: SportControlDataInfo) {
        val metrics = WorkoutMetrics(
            durationSeconds = d.sportDuration.coerceAtLeast(0),
            steps = 0,
            distanceMeters = d.distance.coerceAtLeast(0),
            calories = d.calories.coerceAtLeast(0).toDouble(),
            avgHeartRateBpm = d.heartRate.takeIf { it > 0 }
        )
        lastWorkoutMetrics = metrics
        // The device run state overrides the locally set paused flag.
        workoutPaused = d.runState == RunState.PAUSED
        emit(VendorEvent.WorkoutMetricsReceived(mac, metrics, workoutPaused))
        // On STOP the final metrics are emitted first, then the stop event.
        if (d.opCode == SportOpCode.STOP) {
            workoutStarted = false
            workoutPaused = false
            emit(VendorEvent.WorkoutStopped(mac))
        }
    }

    // Most frequent valid gain value across the session, or 0 if none.
    private fun pickSessionGain(powers: IntArray?): Int {
        // Out-of-range gains are ignored. On a tie, the value seen first wins, e.g. [20, 40, 40,
        // 20, 0, 2000] gives 20.
        val valid = powers?.filter { it in 1..1000 } ?: emptyList()
        if (valid.isEmpty()) return 0
        return valid.groupingBy { it }.eachCount().maxByOrNull { it.value }?.key ?: 0
    }

    // Uses the per-point gain only if it lies within half to double of the session gain.
    private fun pointGain(powers: IntArray?, index: Int, sessionGain: Int): Int {
        val p = powers?.getOrNull(index) ?: return sessionGain
        if (p !in 1..1000) return sessionGain
        // With no session gain to compare against, any in-range point gain is used as is.
        if (sessionGain <= 0) return p
        // Example: with session gain 20, points from 10 to 40 keep their own gain, and 50 falls
        // back to 20.
        return if (p.toFloat() in (sessionGain * 0.5f)..(sessionGain * 2f)) p else sessionGain
    }

    /**
     * Falls back from the point gain to the given gain, then to 20. A throwing or non-finite
     * conversion yields 0, and results are clamped to ±10 mV.
     */
    private fun ecgRawToMv(raw: Int, ecgType: Int, rawPower: Int, fallbackGain: Int = 20): Float {
        val power = when {
            rawPower in 1..1000 -> rawPower
            fallbackGain in 1..1000 -> fallbackGain
            else -> 20
        }
        return try {
            EcgUtil.convertToMvWithValue(raw, ecgType, false, power)
        } catch (e: Throwable) {
            0f
        }.takeIf { it.isFinite() }?.coerceIn(-10f, 10f) ?: 0f
    }

    private fun toEcgReading(
        result: EcgDetectResult,
        ecgTypeHint: Int?
    ): com.vellenex.app.domain.EcgReading {
        // A null hint converts as type 0, but the reading still reports the hint as null.
        val resolvedEcgType = (ecgTypeHint ?: 0)
        val samplesRaw = mutableListOf<Int>()
        val samplesMv = mutableListOf<Float>()
        // Filtered signals are preferred, and an empty filtered array falls back to the original
        // signal.
        val sourceSamples = result.filterSignals
            ?.takeIf { it.isNotEmpty() }
            ?: result.originSign
        // Powers are used only when there is exactly one per sample, so index i matches sample i;
        // otherwise every point falls back to the session gain.
        val alignedPowers = result.powers
            ?.takeIf { sourceSamples != null && it.size == sourceSamples.size }
        // 0 means no usable gain was found, which becomes 20.
        val sessionGain = pickSessionGain(alignedPowers).takeIf { it in 1..1000 } ?: 20

        // Int.MAX_VALUE marks a missing sample.
        sourceSamples?.forEachIndexed { index, value ->
            if (value != Int.MAX_VALUE) {
                // Missing samples are dropped, so later samples shift to lower indices in both
                // lists while the gain lookup still uses the source index.
                samplesRaw.add(value)
                val rawPower = pointGain(alignedPowers, index, sessionGain)
                samplesMv.add(ecgRawToMv(value, resolvedEcgType, rawPower, sessionGain))
            }
        }

        // An invalid date field, such as month 0, makes the reading use the current time. Fields
        // are read in the system zone.
        val at = result.timeBean.let {
            runCatching {
                java.time.LocalDateTime
                    .of(it.year, it.month, it.day, it.hour, it.minute, it.second)
                    .atZone(java.time.ZoneId.systemDefault())
                    .toInstant()
            }.getOrDefault(java.time.Instant.now())
        }

        return com.vellenex.app.domain.EcgReading(
            samplesMv = samplesMv,
            samplesRaw = samplesRaw,
            sampleRateHz = result.drawfrequency
                ?.takeIf { it > 0 }
                ?: result.frequency?.takeIf { it > 0 },
            ecgType = ecgTypeHint,
            diseaseFlagsRaw = result.diseaseResult?.toList().orEmpty(),
            averageHeartRateBpm = result.aveHeart?.takeIf { it > 0 },
            averageHrvMs = result.aveHrv?.takeIf { it in 1..254 },
            averageRespiratoryRpm = result.aveResRate?.takeIf { it > 0 },
            averageQtMs = result.aveQT?.takeIf { it > 0 },
            durationSeconds = result.duration?.takeIf { it > 0 },
            frequencyHz = result.frequency?.takeIf { it > 0 },
            leadSignatureHex = result.leadSign,
            detectHeartRates = result.detectHeart?.toList().orEmpty(),
            detectHrvs = result.detectHrv?.toList().orEmpty(),
            detectQts = result.detectQT?.toList().orEmpty(),
            qrsDirection = qrsDirection(samplesMv),
            isSuccess = result.isSuccess,
            signalQuality = 100,
            valid = true,
            receivedAt = at
        )
    }
}
