/*
 * Drives DeviceDomain against a scripted VendorAdapter (Ring) and a reflective VellenexApi proxy,
 * with a real SampleStore on the Robolectric application. joined() builds a fresh domain, routes
 * the ring's events into onVendorEvent and scans until the single ring is listed; each test starts
 * from that result. The proxy records every API method name in calls and can run duringBind inside
 * the bind request, so a test can push vendor events while the server bind is still in flight. The
 * tests cover bind, stored readings and unbind; capabilities arriving mid-bind; and a stuck
 * eventStream collector that must not hold back another.
 */
package com.vellenex.app.domain

import android.app.Application
import android.content.Context
import com.vellenex.app.api.DeviceBindingDto
import com.vellenex.app.api.Envelope
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.ble.SavedBond
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.ble.VendorAdapter
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.VendorRegistry
import java.lang.reflect.Proxy
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class DeviceDomainTest {
    /** A ring that answers connect with the vendor handshake and pushes one heart-rate reading. */
    private class Ring : VendorAdapter {
        /**
         * Until setEventListener replaces this no-op, every event Ring emits is dropped. joined()
         * therefore sets it before startScan, whose Found event is emitted synchronously.
         */
        var listener: (VendorEvent) -> Unit = {}
        override val vendor = "ring"
        override val sdkVersion = "1.0"
        override fun supportsOneShot(metric: Metric) = true
        /**
         * Emits exactly one Found, on the caller's thread. joined() calls single() on the scan
         * results, and the tests use this mac for store lookups.
         */
        override fun startScan() = listener(VendorEvent.Found(ScannedDevice("AA:BB:CC:00:00:01", "Ring", "ring", "R1", -40)))
        override fun stopScan() {}
        /**
         * If the domain calls connect, Connected and a 72.0 REALTIME heart-rate sample are emitted
         * synchronously inside that call. The first test reads that 72.0 back from the store.
         */
        override fun connect(device: ScannedDevice) {
            listener(VendorEvent.Connected(device.mac))
            listener(VendorEvent.SampleReceived(device.mac, Sample(Metric.HEART_RATE, 72.0, Instant.now(), SampleOrigin.REALTIME, false)))
        }
        /**
         * Reconnect emits only Connected and no sample.
         */
        override fun reconnect(saved: SavedBond) = listener(VendorEvent.Connected(saved.mac))
        override fun disconnect() {}
        override fun startOneShotMeasurement(metric: Metric) {}
        override fun stopOneShotMeasurement(metric: Metric) {}
        override fun readSleepHistory(from: LocalDate, to: LocalDate) {}
        override fun readTrend(metric: Metric, from: Instant, to: Instant) {}
        override fun applySamplingProfile(profile: SamplingProfile) {}
        override fun setEventListener(listener: (VendorEvent) -> Unit) { this.listener = listener }
        override fun release() {}
        override fun readCapabilities() {}
        override fun ota(firmwarePath: String, targetVersion: String) {}
    }

    /** Run inside the bind call, as the ring's events arriving while the server answers. */
    private var duringBind: () -> Unit = {}

    /** Backend answering the devices/{id}/bind and unbind calls; everything else fails. */
    private val calls = mutableListOf<String>()
    /**
     * Every call on the proxy lands here and its name is appended to calls. The first test
     * therefore filters calls down to bind and unbind rather than comparing the whole list.
     */
    private val api = Proxy.newProxyInstance(VellenexApi::class.java.classLoader, arrayOf(VellenexApi::class.java)) { _, method, args ->
        calls += method.name
        // duringBind runs synchronously before the response is built, so anything it waits for
        // must be done on another thread before bind can return.
        if (method.name == "bind") duringBind()
        // A String first argument is echoed as the device id in the binding. With no arguments, or
        // a non-String first one, the id is empty.
        val id = args?.firstOrNull() as? String ?: ""
        // bind answers status "active" and unbind answers "unbound", both for subject s1 and
        // vendor ring. Any other method throws UnsupportedOperationException out to its caller.
        when (method.name) {
            "bind", "unbind" -> Response.success(
                Envelope(data = DeviceBindingDto("b1", id, "s1", "ring", id, if (method.name == "bind") "active" else "unbound", "2026-01-01T00:00:00Z")),
            )
            else -> throw UnsupportedOperationException(method.name)
        }
    } as VellenexApi

    /**
     * Lets each test reach the ring's listener, the store and the scanned device behind the
     * domain.
     */
    private data class Joined(val domain: DeviceDomain, val store: SampleStore, val ring: Ring, val found: ScannedDevice)

    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling the other work on the
     * shared scope.
     */
    private fun joined(): Joined = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val store = SampleStore(app)
        val ring = Ring()
        val registry = VendorRegistry(listOf(ring))
        val domain = DeviceDomain(
            registry, store, ObservationUploader(api, store, scope) { "s1" },
            SamplingScheduler(registry, store, scope), api, SdkHeartbeatReporter(api, scope), MessageStore(app),
            null, scope, app.getSharedPreferences("vellenex_device_ui", Context.MODE_PRIVATE), { "s1" },
        )
        /**
         * Events are tagged "ring", the same string as Ring.vendor.
         */
        ring.setEventListener { domain.onVendorEvent("ring", it) }
        domain.startScan()
        /**
         * Found may be processed on the scope's Default threads, so the results are polled every
         * 20 ms for up to 20 s. single() fails if more than one device is listed.
         */
        val found = withTimeout(20_000) { while (domain.scanResults.value.isEmpty()) delay(20); domain.scanResults.value.single() }
        Joined(domain, store, ring, found)
    }

    @Test
    fun ringBindsItsReadingsAreStoredAndUnbindRemovesIt() = runBlocking {
        val (domain, store, _, found) = joined()
        // AABBCC000001 is the mac without colons. The next assert checks that the bond stores it
        // as deviceId.
        val bound = domain.bind(found, "s1", "AABBCC000001", allowTakeover = false).getOrThrow()
        assertEquals(BindState.BOUND, bound.state)
        assertEquals("AABBCC000001", store.bond(found.mac)?.deviceId)
        assertEquals(found.mac, domain.selectedMac.value)

        // The sample emitted during connect is saved asynchronously, so history is polled until a
        // row appears instead of being read once.
        val stored = withTimeout(20_000) {
            while (store.history("hr", 0, Long.MAX_VALUE, found.mac).isEmpty()) delay(20)
            store.history("hr", 0, Long.MAX_VALUE, found.mac)
        }
        assertEquals(72.0, stored.single().value, 0.0)
        // The row must carry subject s1, the subject passed to bind.
        assertEquals("s1", stored.single().subjectId)

        assertTrue(domain.unbind(found.mac).isSuccess)
        assertEquals(emptyList<DeviceRecord>(), domain.devices.value)
        assertEquals(null, store.bond(found.mac))
        // Exactly one bind followed by one unbind must reach the server; a repeated, missing or
        // reordered call fails here.
        assertEquals(listOf("bind", "unbind"), calls.filter { it == "bind" || it == "unbind" })
    }

    /** The ring's capabilities may arrive while the server is still answering the bind: they stay on the bond. */
    @Test
    fun capabilitiesArrivingDuringTheServerBindStayOnTheBond() = runBlocking {
        val j = joined()
        val caps = listOf(CapabilitySpec(Metric.HEART_RATE), CapabilitySpec(Metric.SPO2))
        // Emits CapabilitiesReady from inside the server bind call and blocks that thread until
        // the device record shows the capabilities. single() throws if there is no record yet, so
        // the domain must list the device before it calls the server. The asserts after bind then
        // require that finishing the bind keeps these capabilities.
        duringBind = {
            j.ring.listener(VendorEvent.CapabilitiesReady(j.found.mac, caps))
            runBlocking { withTimeout(20_000) { while (j.domain.devices.value.single().capabilities.isEmpty()) delay(20) } }
        }
        j.domain.bind(j.found, "s1", "AABBCC000001", allowTakeover = false).getOrThrow()
        assertEquals(caps, j.domain.devices.value.single().capabilities)
        // The capabilities must also be persisted on the bond, not only held in the devices flow.
        assertTrue(j.store.bond(j.found.mac)?.capabilitiesJson.orEmpty().contains("SPO2"))
    }

    /** A collector that lags (a screen on the main thread while a sync floods samples) costs the others no event. */
    @Test
    fun aLaggingCollectorCostsTheOthersNoEvent() = runBlocking {
        val j = joined()
        val seen = mutableListOf<VendorEvent>()
        // This collector suspends forever on its first event and never takes another. The test
        // passes only if eventStream still delivers to the other collector.
        val lagging = launch(Dispatchers.Default) { j.domain.eventStream.collect { awaitCancellation() } }
        val keeping = launch(Dispatchers.Default) { j.domain.eventStream.collect { synchronized(seen) { seen += it } } }
        // The 300 ms pause lets both collectors start before any event is sent.
        delay(300)
        // 400 progress events flood the stream ahead of the AlarmsReceived marker; it % 100 cycles
        // the percent through 0..99 four times. The keeping collector must still see the marker
        // within 20 s.
        repeat(400) { j.ring.listener(VendorEvent.OneShotProgress(j.found.mac, Metric.HEART_RATE, it % 100)) }
        j.ring.listener(VendorEvent.AlarmsReceived(j.found.mac, emptyList()))
        withTimeout(20_000) { while (synchronized(seen) { seen.none { it is VendorEvent.AlarmsReceived } }) delay(20) }
        lagging.cancel()
        keeping.cancel()
    }
}
