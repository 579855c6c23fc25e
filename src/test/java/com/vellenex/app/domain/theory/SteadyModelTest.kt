/*
 * Feeds SteadyModel seven generated nights through SteadySignalsFactory. It checks the sleep
 * indicators, the chosen pathway and that a state is reached. A second evaluation with no samples
 * must stay Insufficient with an Unknown gate.
 */
package com.vellenex.app.domain.theory

import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SampleEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SteadyModelTest {

    private fun sample(metric: Metric, value: Double, at: Long, extra: String? = null) =
        SampleEntity("s-$at-${metric.code}", "mac", "evmero", metric.code, value, at, at, "device", false, "ok", null, extra)

    @Test
    fun aWeekOfRingNightsGivesSleepIndicatorsAndAStateWhileNoDataStaysInsufficient() {
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        // For each of the last seven days, a night starts at 23:00 local time and ends eight hours
        // later. Each night adds a 450-minute sleep summary, plus a 58 heart rate and 96 SpO2 four
        // hours in. A 72 heart rate lands at 13:00, ten hours before bedtime, outside the sleep
        // window.
        val samples = (1..7).flatMap { d ->
            val night = today.minusDays(d.toLong()).atTime(23, 0).atZone(zone).toInstant().toEpochMilli()
            val end = night + 8 * 3_600_000L
            listOf(
                sample(Metric.SLEEP_SUMMARY, 450.0, night, """{"sleepStart":$night,"sleepEnd":$end,"totalMinutes":450}"""),
                sample(Metric.HEART_RATE, 58.0, night + 4 * 3_600_000L),
                sample(Metric.HEART_RATE, 72.0, night - 10 * 3_600_000L),
                sample(Metric.SPO2, 96.0, night + 4 * 3_600_000L),
            )
        }
        val result = SteadyModel.evaluate(SteadySignalsFactory.from(samples), "sleep")
        val byId = result.indicators.associateBy { it.id }
        // 450 / 60 = 7.5. The value follows totalMinutes, not the 480-minute span from sleepStart
        // to sleepEnd.
        assertEquals(7.5, byId.getValue("sleep_duration").value!!, 0.01)
        assertEquals(SteadyModel.Status.Good, byId.getValue("sleep_duration").status)
        assertEquals(SteadyModel.Status.Good, byId.getValue("spo2_night_lowest").status)
        // "sleep" is both the pathway passed in and the primary pathway expected back.
        assertEquals("sleep", result.primaryPathway)
        assertNotEquals(SteadyModel.State.Insufficient, result.state)

        val empty = SteadyModel.evaluate(SteadySignalsFactory.from(emptyList()), "sleep")
        assertEquals(SteadyModel.State.Insufficient, empty.state)
        assertEquals(SteadyModel.Gate.Unknown, empty.gate)
    }
}
