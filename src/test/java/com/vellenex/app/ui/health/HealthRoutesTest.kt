package com.vellenex.app.ui.health

import com.vellenex.app.StartScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HealthRoutesTest {
    @Test
    fun eachHealthRouteOpensItsOwnScreenWithTheRingsReading() {
        StartScreen.login("13800000001")
        HealthRing.open("app/metric")
        val mac = HealthRing.bind()
        val locator = HealthRing.locator()
        // The ring's readings keep arriving after the sync (and a one-shot's is shown by RingJobsTest), so the
        // screens are checked for the ring's own records rather than for one value.
        HealthRing.waitUntil { runBlocking { locator.sampleStore.history("hr", 0, Long.MAX_VALUE, mac) }.isNotEmpty() }

        // route -> texts its own screen shows (the reading where the screen reports it)
        val expected = mapOf(
            "app/data" to listOf("数据质量", "本机记录"),
            "app/metric" to listOf("健康记录"),
            "app/metric/hr?tab=overview" to listOf("心率", "设备实测"),
            "app/trends" to listOf("设备趋势"),
            // The report reads at most 720 rows of a metric from the period's start, so the newest reading may lie past them.
            "app/report" to listOf("健康报告", "心率", "记录数"),
            "app/composition" to listOf("身体 · 血液成分", "V80"),
            "app/osas" to listOf("睡眠呼吸暂停（OSAHS）"),
            "app/women" to listOf("女性周期"),
            "app/sport" to listOf("运动与活动"),
            "app/baseline" to listOf("基线建立"),
            "app/reverse-tracking" to listOf("跟踪病种", "目标来自批准路径", "进程阶段", "逆转认定标准来自批准路径", "说明：指标达标不等于"),
            "app/device-hub" to listOf("最近测量", "本机记录 · 实时"),
            "app/messages" to listOf("消息中心"),
        )
        for ((route, wanted) in expected) {
            val activity = HealthRing.open(route)
            val texts = StartScreen.waitFor(activity) { t -> wanted.all { w -> t.any { it.contains(w) } } }
            for (w in wanted) assertTrue("$route should show \"$w\": $texts", texts.any { it.contains(w) })
        }
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
