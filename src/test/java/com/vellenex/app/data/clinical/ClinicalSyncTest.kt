package com.vellenex.app.data.clinical

import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** ClinicalApi and ClinicalSync against the stand-in, without starting the app. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClinicalSyncTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun rxOrdersLeavesTheCallingThreadFreeWhileItsRequestRuns() {
        StartScreen.login("13818200001")
        val app = RuntimeEnvironment.getApplication()
        val subject = SubjectSession.currentId.value
        // One thread, as the main thread is: the order call, then other work queued behind it.
        val caller = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
        val done = Collections.synchronizedList(ArrayList<String>())
        val gate = CountDownLatch(1)
        runBlocking {
            launch(caller) { gate.await() }
            launch(caller) { ClinicalApi.rxOrders(app, subject); done += "orders" }
            launch(caller) { done += "other work" }
            gate.countDown()
        }
        caller.close()
        assertEquals(listOf("other work", "orders"), done.toList())
    }
}
