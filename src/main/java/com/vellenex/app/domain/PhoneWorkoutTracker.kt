/*
 * Tracks at most one phone-based workout at a time, with no ring involved. start() resets the
 * counters, calls PhoneWorkoutService.start, registers the GPS and step-counter listeners and
 * launches a ticker that fires once a second. Location fixes, step totals and ticks each replace
 * the current PhoneWorkoutState in _state while holding the object's lock. pause() and resume()
 * fold running time into activeMillis. stop() tears all of this down, builds a PhoneWorkoutRecord
 * and puts it at the front of the saved list, which is written to SharedPreferences as JSON.
 * init() must run first, because start() returns at once when appContext is null.
 */
package com.vellenex.app.domain

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vellenex.app.workout.PhoneWorkoutService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 手机端运动（app/sport?tab=phone）：不依赖戒指，用手机 GPS 记轨迹与距离、计步传感器记步数，
 * 卡路里按运动类型的 MET × 体重 × 时长估算。进行中由 [PhoneWorkoutService] 保持前台；
 * 结束后保存为 [PhoneWorkoutRecord]（本机 SharedPreferences，新→旧）。
 */
object PhoneWorkoutTracker {
    private const val PREFS = "vellenex_phone_workouts"
    private const val KEY_RECORDS = "records"
    /**
     * stop() keeps only this many records, newest first, and drops older ones.
     */
    private const val MAX_RECORDS = 100
    /** 精度差于此值（米）的定位点不计入轨迹。 */
    private const val MAX_ACCURACY_M = 50f
    /** 体重未填写时估算卡路里所用的体重。 */
    private const val DEFAULT_WEIGHT_KG = 60

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    private val gson = Gson()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _state = MutableStateFlow<PhoneWorkoutState?>(null)
    /** 进行中的运动；未开始或已结束为 null。 */
    val state: StateFlow<PhoneWorkoutState?> = _state.asStateFlow()

    private val _records = MutableStateFlow<List<PhoneWorkoutRecord>>(emptyList())
    /** 已保存的运动记录（新→旧）。 */
    val records: StateFlow<List<PhoneWorkoutRecord>> = _records.asStateFlow()

    private val _lastRecord = MutableStateFlow<PhoneWorkoutRecord?>(null)
    /** 刚结束的一次运动（摘要卡），关闭后为 null。 */
    val lastRecord: StateFlow<PhoneWorkoutRecord?> = _lastRecord.asStateFlow()

    private var met = 0.0
    private var weightKg = DEFAULT_WEIGHT_KG
    /**
     * Active time summed up to the last pause. Adding now − resumedAt to it gives the elapsed time
     * with paused spans left out.
     */
    private var activeMillis = 0L
    /**
     * Wall-clock millis of the latest start() or resume().
     */
    private var resumedAt = 0L
    /**
     * The previous accepted fix. When it is null, the next fix adds no distance and starts a new
     * leg.
     */
    private var lastPoint: Location? = null
    /**
     * The step-counter reading that stands for step zero of this workout. It stays null until the
     * first sensor event arrives.
     */
    private var stepBase: Float? = null
    private var ticker: Job? = null

    fun init(context: Context) {
        appContext = context.applicationContext
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        // A missing key or unparsable JSON leaves the list empty.
        _records.value = p.getString(KEY_RECORDS, null)?.let { raw ->
            runCatching { gson.fromJson<List<PhoneWorkoutRecord>>(raw, object : TypeToken<List<PhoneWorkoutRecord>>() {}.type) }.getOrNull()
        }.orEmpty()
    }

    /** 开始一次运动；已有进行中的运动时不重复开始。 */
    @Synchronized
    fun start(type: String, met: Double) {
        val context = appContext ?: return
        if (_state.value != null) return
        this.met = met
        // A weight outside 20..300 kg, including an unset one, falls back to DEFAULT_WEIGHT_KG.
        weightKg = BodyProfileStore.read(context).weightKg.takeIf { it in 20..300 } ?: DEFAULT_WEIGHT_KG
        val now = System.currentTimeMillis()
        activeMillis = 0L
        resumedAt = now
        lastPoint = null
        stepBase = null
        _lastRecord.value = null
        _state.value = PhoneWorkoutState(type, now, 0, 0.0, 0, 0.0, false, emptyList())
        PhoneWorkoutService.start(context)
        startSensors(context)
        // Runs on Dispatchers.Default, so tick() relies on @Synchronized to avoid racing the
        // sensor callbacks.
        ticker = scope.launch {
            while (isActive) {
                delay(1000)
                tick()
            }
        }
    }

    @Synchronized
    fun pause() {
        val s = _state.value ?: return
        if (s.paused) return
        // For example, resumed at 10 000 ms and paused at 75 500 ms adds 65 500 ms, so elapsedSec
        // becomes 65.
        activeMillis += System.currentTimeMillis() - resumedAt
        _state.value = s.copy(paused = true, elapsedSec = (activeMillis / 1000).toInt())
    }

    @Synchronized
    fun resume() {
        val s = _state.value ?: return
        if (!s.paused) return
        resumedAt = System.currentTimeMillis()
        // The distance walked while paused is not counted: the next fix starts a new leg.
        lastPoint = null
        _state.value = s.copy(paused = false)
    }

    /** 结束并保存；返回保存的记录（未在运动中为 null）。 */
    @Synchronized
    fun stop(): PhoneWorkoutRecord? {
        val s = _state.value ?: return null
        // When paused, pause() has already counted this span; adding it again would count the
        // paused gap.
        if (!s.paused) activeMillis += System.currentTimeMillis() - resumedAt
        ticker?.cancel()
        ticker = null
        stopSensors()
        PhoneWorkoutService.stop(appContext)
        val elapsed = (activeMillis / 1000).toInt()
        val record = PhoneWorkoutRecord(s.type, s.startedAtMillis, elapsed, s.distanceM, s.steps, calories(elapsed), s.points)
        _state.value = null
        _lastRecord.value = record
        _records.value = (listOf(record) + _records.value).take(MAX_RECORDS)
        prefs?.edit()?.putString(KEY_RECORDS, gson.toJson(_records.value))?.apply()
        return record
    }

    /** 关闭结束摘要。 */
    fun clearLastRecord() {
        _lastRecord.value = null
    }

    /** 清空已保存的运动记录（本机）。 */
    @Synchronized
    fun clearRecords() {
        _records.value = emptyList()
        prefs?.edit()?.remove(KEY_RECORDS)?.apply()
    }

    @Synchronized
    private fun tick() {
        val s = _state.value ?: return
        if (s.paused) return
        val elapsed = ((activeMillis + System.currentTimeMillis() - resumedAt) / 1000).toInt()
        _state.value = s.copy(elapsedSec = elapsed, caloriesKcal = calories(elapsed))
    }

    /**
     * kcal = MET × kg × hours. For example, MET 8, 60 kg and 1800 s give 8 × 60 × 0.5 = 240 kcal.
     */
    private fun calories(elapsedSec: Int): Double = met * weightKg * elapsedSec / 3600.0

    @Synchronized
    private fun onLocation(location: Location) {
        val s = _state.value ?: return
        // A fix is dropped only when it reports an accuracy worse than 50 m. Fixes with no
        // accuracy value are accepted.
        if (s.paused || (location.hasAccuracy() && location.accuracy > MAX_ACCURACY_M)) return
        val leg = lastPoint?.distanceTo(location)?.toDouble() ?: 0.0
        lastPoint = location
        // A fix time of 0 or less is replaced with the current time.
        _state.value = s.copy(
            distanceM = s.distanceM + leg,
            points = s.points + GeoPoint(location.latitude, location.longitude, location.time.takeIf { it > 0 } ?: System.currentTimeMillis()),
        )
    }

    @Synchronized
    private fun onStepTotal(total: Float) {
        val s = _state.value ?: return
        val base = stepBase
        // The step counter counts from boot; while paused the base moves along so paused steps
        // are not added.
        if (base == null || s.paused) {
            // Rebasing keeps the displayed count fixed. With 120 steps shown and a counter at
            // 5000, the base becomes 4880, so a later reading of 5010 shows 130.
            stepBase = total - s.steps
            return
        }
        _state.value = s.copy(steps = (total - base).toInt().coerceAtLeast(0))
    }

    /**
     * Held in a field so that stopSensors() unregisters the same instance that was registered.
     */
    private val locationListener = LocationListener { onLocation(it) }

    private val stepListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            event.values.firstOrNull()?.let { onStepTotal(it) }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    }

    @SuppressLint("MissingPermission")
    private fun startSensors(context: Context) {
        // Without the location permission the workout still runs and counts time and steps.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            // Asks for GPS fixes every 2000 ms with no minimum distance, delivered on the main
            // looper. Any exception is swallowed.
            runCatching { lm?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 0f, locationListener, Looper.getMainLooper()) }
        }
        val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        // On a device without a step counter, no listener is registered and steps stay 0.
        sm?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)?.let { sensor ->
            runCatching { sm.registerListener(stepListener, sensor, SensorManager.SENSOR_DELAY_NORMAL) }
        }
    }

    /**
     * Returns without unregistering anything when init() never ran. Failures are ignored.
     */
    private fun stopSensors() {
        val context = appContext ?: return
        runCatching { (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.removeUpdates(locationListener) }
        runCatching { (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.unregisterListener(stepListener) }
    }
}
