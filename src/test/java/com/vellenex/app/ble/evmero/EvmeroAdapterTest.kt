/*
 * Exercises EvmeroAdapter and two of its helpers under Robolectric. Each adapter call is followed
 * by settle, which runs main-looper tasks due within the given seconds, and then the events the
 * listener has gathered are checked. The first test takes one ring from scan through bind, a
 * measurement, an alarm and sleep history, and shows a measurement refused after disconnect. The
 * second shows SerialBleQueue still runs later work after clear() while an op never finishes. The
 * third feeds EvmeroEcgListener an ECG result that has no waveform.
 */
package com.vellenex.app.ble.evmero

import android.content.Context
import android.os.Looper
import com.evmero.protocol.model.datas.EcgDetectResult
import com.evmero.protocol.model.datas.EcgDiagnosis
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.LocalDate
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EvmeroAdapterTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Every VendorEvent the adapter emits, in order. It is cleared before steps whose events must
     * be checked apart from earlier ones.
     */
    private val events = mutableListOf<VendorEvent>()

    private fun settle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun scanBindMeasureAlarmSleepAndRefusalGoThroughTheRing() {
        val adapter = EvmeroAdapter(context)
        adapter.setEventListener { events += it }

        adapter.startScan()
        settle(2)
        // single() requires exactly one Found event, so a second device or none fails here.
        val found = events.filterIsInstance<VendorEvent.Found>().single()
        assertEquals("V80", found.device.name)

        adapter.connect(found.device)
        settle(3)
        assertTrue(events.any { it is VendorEvent.Connected && it.mac == found.device.mac })

        adapter.startOneShotMeasurement(Metric.HEART_RATE)
        settle(5)
        // Picks the measured heart rate, not a vendorDerived sample, and requires one only; its
        // value must lie in 40–200.
        val hr = events.filterIsInstance<VendorEvent.OneShotResult>().single { it.sample.metric == Metric.HEART_RATE && !it.sample.vendorDerived }
        assertTrue(hr.sample.value in 40.0..200.0)

        adapter.addAlarm(7, 30, "1111100")
        settle(2)
        events.clear()
        adapter.readAlarms()
        settle(2)
        // last() takes the newest alarm list, which comes from readAlarms because events was
        // cleared just before.
        val alarms = events.filterIsInstance<VendorEvent.AlarmsReceived>().last().alarms
        assertTrue(alarms.any { it.hour == 7 && it.minute == 30 && it.repeat == "1111100" })

        adapter.readSleepHistory(LocalDate.now().minusDays(2), LocalDate.now())
        settle(2)
        assertTrue(events.filterIsInstance<VendorEvent.SleepNightReceived>().isNotEmpty())

        adapter.disconnect()
        settle(2)
        events.clear()
        adapter.startOneShotMeasurement(Metric.HEART_RATE)
        settle(2)
        // After disconnect the measurement is refused with an Error whose op is "oneShot:hr".
        assertTrue(events.any { it is VendorEvent.Error && it.op == "oneShot:hr" })
    }

    @Test
    fun queueRunsLaterOpsAfterClearWhileAnOpIsInFlight() {
        // The queue's first argument is a callback that ignores both of its parameters.
        val queue = SerialBleQueue({ _, _ -> })
        val ran = mutableListOf<String>()
        // The first op's device callback never arrives, as after a disconnect.
        queue.enqueue("lost") { ran += "lost" }
        queue.clear()
        // Both ops have already run when enqueue returns, with no looper settling, even though
        // "lost" never called done.
        queue.enqueue("next") { done -> ran += "next"; done(true) }
        assertEquals(listOf("lost", "next"), ran)
    }

    @Test
    fun ecgWithoutWaveformEndsOnceAndGivesNoReading() {
        val dones = mutableListOf<Boolean>()
        var readings = 0
        // All refs and lists start empty. The done callback records each outcome, and the last
        // lambda counts readings and reports success.
        val listener = EvmeroEcgListener(
            Ref.ObjectRef(), Ref.ObjectRef(), EvmeroAdapter(context), Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef(), Ref.ObjectRef(),
            ArrayList(), ArrayList(), ArrayList(), Ref.BooleanRef(), ArrayList(), ArrayList(), { dones += it }, Ref.BooleanRef(),
        ) { d, _, _ -> readings++; d(true) }
        // A diagnosis followed by a successful result, with no waveform in between, must end the
        // run exactly once with false and produce no reading.
        listener.onEcgDetectDiagnosisChange(EcgDiagnosis())
        listener.onEcgDetectResultChange(EcgDetectResult().apply { isSuccess = true })
        assertEquals(listOf(false), dones)
        assertEquals(0, readings)
    }
}
