package com.vellenex.app.commerce

import com.vellenex.app.StartScreen
import com.vellenex.app.data.city.OpenCity
import com.vellenex.app.data.city.OpenCityStore
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A herbal tea job submitted on the phone reaches the server, and its review status comes back on refresh. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = [35])
class HerbalTeaServerJobTest {
    @Test
    fun teaJobReachesServerAndReviewComesBack() {
        OpenCityStore.select(RuntimeEnvironment.getApplication(), OpenCity.Gba)
        StartScreen.login("13818000001")
        val controller = StartScreen.launch("app/herbal-tea")
        StartScreen.click(StartScreen.open(controller, "app/herbal-tea"), "提交定制")
        val jobs = StartScreen.server.state.commerce.teaJobs
        // Polls for up to 20 seconds until a job owned by the logged-in subject exists, since the
        // submission runs on its own thread.
        StartScreen.until(20) { jobs.values.any { it.subjectId == Commerce.subject } }
        // The pharmacist reviews the job on the server's side.
        val job = jobs.values.single()
        jobs[job.jobId] = job.copy(status = "reviewed")
        // Leaving for app/mall and opening app/herbal-tea again makes the screen load anew, so it
        // can show the changed status.
        StartScreen.open(controller, "app/mall")
        val t = Commerce.await(StartScreen.open(controller, "app/herbal-tea"), "已审方")
        assertTrue(t, t.contains("${job.skuName} · 代煎") && t.contains("已审方"))
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
