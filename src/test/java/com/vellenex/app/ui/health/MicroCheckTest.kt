package com.vellenex.app.ui.health

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The mini check-up started from app/micro-check on the bound ring, then its report (app/micro-check/report). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class MicroCheckTest {
    @Test
    fun miniCheckupRunsOnTheRingAndItsReportShowsTheValues() {
        StartScreen.login("13800000031")
        HealthRing.open("app/micro-check")
        HealthRing.bind()
        val screen = HealthRing.open("app/micro-check")
        // A check-up kept from the ring's history may show first ("重新测量"); a new run replaces it.
        val start = listOf("开始快速测量", "重新测量")
        val before = StartScreen.waitFor(screen, 20_000) { t -> t.any { it in start } }
        StartScreen.click(screen, before.first { it in start })
        assertTrue("micro-check: $before", StartScreen.waitFor(screen, "测量中（", 10))
        // The ring's check-up, then its kept manual records, each polled until 10 s pass without news.
        val done = StartScreen.waitFor(screen, 45_000) { t -> t.any { it.startsWith("完成 · 成功") } && t.none { it.startsWith("以下为上次微体检结果") } }
        assertTrue("micro-check: $done", done.any { it.startsWith("完成 · 成功") && !it.startsWith("完成 · 成功 0 ") })
        val samples = HealthRing.locator().domain.miniCheckupResult.value
        assertTrue(samples.isNotEmpty())

        StartScreen.click(screen, "健康速览报告")
        assertTrue("report: ${StartScreen.texts(screen)}", StartScreen.waitFor(screen, "再测一次微体检", 20))
        val report = StartScreen.texts(screen)
        assertTrue("report: $report", samples.map { it.metric.display }.distinct().all { it in report })
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
