package com.vellenex.app.ble

import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.DailyActivity
import com.vellenex.app.domain.EcgReading
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SleepNight
import java.time.Instant

/** Device event. */
sealed interface VendorEvent {
    /** BLE link up. */
    data class Connected(val mac: String) : VendorEvent

    /** Link lost. */
    data class Disconnected(val mac: String, val lastValidAt: Instant?) : VendorEvent

    /** Capability specs reported by the device. */
    data class CapabilitiesReady(val mac: String, val capabilities: List<CapabilitySpec>) : VendorEvent

    /** Unsolicited per-sensor reading. */
    data class SampleReceived(val mac: String, val sample: Sample) : VendorEvent

    /** Final result of a one-shot measurement. */
    data class OneShotResult(val mac: String, val sample: Sample) : VendorEvent

    /** Progress of a one-shot measurement. */
    data class OneShotProgress(val mac: String, val metric: Metric, val progress: Int) : VendorEvent

    /** SOS call-times setting together with the device's allowed range. */
    data class SosCallTimesReceived(
        val mac: String,
        val times: Int,
        val minTimes: Int,
        val maxTimes: Int,
    ) : VendorEvent

    /** Find-device state. */
    data class FindDeviceState(val mac: String, val state: String) : VendorEvent

    /** Camera open/closed state requested by the device. */
    data class CameraState(val mac: String, val open: Boolean, val message: String? = null) : VendorEvent

    /** Device requested the photo shutter. */
    data class CameraShutter(val mac: String) : VendorEvent

    /** Alarm list. */
    data class AlarmsReceived(val mac: String, val alarms: List<AlarmItem>) : VendorEvent

    /** Real-time multi-lead ECG waveform frame. */
    data class MultiLeadEcgFrame(val mac: String, val lead: Int, val adc: List<Int>, val gain: Int) : VendorEvent

    /** Multi-lead ECG measurement progress. */
    data class MultiLeadEcgProgress(
        val mac: String, val progress: Int,
        val heart: Int?, val qt: Int?, val hrv: Int?, val leadOff: Boolean,
    ) : VendorEvent

    /** Multi-lead ECG final result — averaged rates + completion flag. */
    data class MultiLeadEcgResult(
        val mac: String, val avgHeart: Int?, val avgQt: Int?, val avgHrv: Int?,
        val success: Boolean, val observedAt: Instant,
    ) : VendorEvent

    /** Multi-lead ECG measurement failed. */
    data class MultiLeadEcgFailed(val mac: String, val reason: String) : VendorEvent

    /**
     * Waveform parameters for ECG. Every field is nullable, so a consumer must handle any of them
     * being absent.
     */
    data class EcgInfo(
        val mac: String,
        val sampleFrequency: Int?,
        val drawFrequency: Int?,
        val ecgType: Int?,
    ) : VendorEvent

    /** Stored ECG history readings. */
    data class EcgHistoryReceived(val mac: String, val readings: List<EcgReading>) : VendorEvent

    /** PTT waveform frame. */
    data class PttFrame(val mac: String, val adc: List<Int>) : VendorEvent

    /** PTT measurement progress. */
    data class PttProgress(val mac: String, val progress: Int) : VendorEvent

    /** PTT final result. */
    data class PttResult(
        val mac: String, val aveHeart: Int?, val aveHrv: Int?, val observedAt: Instant,
    ) : VendorEvent

    /** PTT test mode entered/exited. */
    data class PttModeChanged(val mac: String, val inPttMode: Boolean) : VendorEvent

    /** Realtime ECG state. */
    data class EcgLiveState(
        val mac: String,
        val heartRate: Int?,
        val hrv: Int?,
        val qtc: Int?,
        val wear: Int?,
        val progress: Int,
    ) : VendorEvent

    /** Final ECG result. */
    data class EcgResult(val mac: String, val reading: EcgReading) : VendorEvent

    /** Completed/failed ECG diagnosis. */
    data class EcgDiagnosisResult(
        val mac: String,
        val success: Boolean?,
        val heartRate: Int?,
        val hrv: Int?,
        val qtc: Int?,
        val diseaseResult: List<Int>,
        val diseaseRisk: Int?,
        val observedAt: Instant,
    ) : VendorEvent

    /** Firmware version and battery level. */
    data class DeviceInfoReceived(
        val mac: String,
        val firmware: String? = null,
        val battery: Int? = null,
    ) : VendorEvent

    /**
     * Outcome of a device operation named by op. The message is optional and is not tied to ok, so
     * it may be null on success or failure.
     */
    data class DeviceOpResult(
        val mac: String,
        val op: String,
        val ok: Boolean,
        val message: String? = null,
    ) : VendorEvent

    /**
     * Sport records read from the device.
     */
    data class SportRecordsReceived(val mac: String, val records: List<SportRecordItem>) : VendorEvent

    /**
     * Contact list read from the device.
     */
    data class ContactsReceived(val mac: String, val contacts: List<ContactItem>) : VendorEvent

    /**
     * Apnea configuration read from the device.
     */
    data class ApneaConfigReceived(val mac: String, val config: ApneaConfig) : VendorEvent

    /**
     * Women's cycle configuration read from the device.
     */
    data class WomenConfigReceived(val mac: String, val config: WomenCycleConfig) : VendorEvent

    /**
     * Multi-point blood glucose calibration read from the device.
     */
    data class BgMultiCalibrationReceived(val mac: String, val config: BgMultiCalibration) : VendorEvent

    /**
     * Reminder list read from the device.
     */
    data class RemindersReceived(val mac: String, val reminders: List<ReminderItem>) : VendorEvent

    /**
     * Health reminder list read from the device.
     */
    data class HealthRemindsReceived(val mac: String, val reminds: List<HealthRemindItem>) : VendorEvent

    /**
     * Notification channels read from the device.
     */
    data class NotifyChannelsReceived(val mac: String, val channels: List<NotifyChannel>) : VendorEvent

    /**
     * Every auto-measure setting read from the device.
     */
    data class AutoMeasureSettingsReceived(val mac: String, val settings: List<AutoMeasureConfig>) : VendorEvent

    /**
     * A single auto-measure setting the device accepted, as opposed to the full list in
     * AutoMeasureSettingsReceived.
     */
    data class AutoMeasureSettingApplied(val mac: String, val setting: AutoMeasureConfig) : VendorEvent

    /**
     * HRV report items for one day. The date stays the String the device sent; it is not parsed
     * into an Instant like the observedAt of the result events.
     */
    data class HrvAnalysisReceived(val mac: String, val date: String, val items: List<HrvReportItem>) : VendorEvent

    /** Workout session state and live metrics. */
    data class WorkoutStarted(val mac: String, val type: String) : VendorEvent
    /**
     * Live workout metrics. The paused flag travels with every frame, so pause state is read from
     * the metrics and not from a separate event.
     */
    data class WorkoutMetricsReceived(
        val mac: String,
        val metrics: WorkoutMetrics,
        val paused: Boolean,
    ) : VendorEvent
    /**
     * Workout ended. No summary metrics come with this event; the last WorkoutMetricsReceived
     * holds the final values.
     */
    data class WorkoutStopped(val mac: String) : VendorEvent
    /**
     * Workout could not start or continue; the message is always present.
     */
    data class WorkoutFailed(val mac: String, val message: String) : VendorEvent

    /** Daily activity snapshots. */
    data class ActivityReceived(val mac: String, val days: List<DailyActivity>) : VendorEvent

    /** One night of sleep stages. */
    data class SleepNightReceived(val mac: String, val night: SleepNight) : VendorEvent

    /** On-device mini checkup completed. */
    data class MiniCheckupResult(val mac: String, val samples: List<Sample>) : VendorEvent

    /** OTA flash progress in percent, with an optional error. */
    data class OtaProgress(val mac: String, val percent: Int, val error: String? = null) : VendorEvent

    /** The wearable asked to locate the phone. */
    data class PhoneFindRequested(val mac: String) : VendorEvent

    /** The active BLE address changed. */
    data class AddressMigrated(val oldMac: String, val newMac: String) : VendorEvent

    /** SDK self-test status. */
    data class SdkStatus(val ok: Boolean, val detail: String) : VendorEvent

    /** A device was found during scanning. */
    data class Found(val device: ScannedDevice) : VendorEvent

    /** Device operation error. */
    data class Error(val op: String, val message: String) : VendorEvent
}
