package com.vellenex.app.ui.health

import com.vellenex.app.StartScreen
import com.vellenex.app.StartScreen.until
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DeviceWorkoutTest {
    /** Two ring workouts started one after the other from app/sport while the ring's sync still runs are both listed. */
    @Test
    fun twoDeviceWorkoutsStartOneAfterTheOtherAndAreListed() {
        StartScreen.login("13819000001")
        val sport = HealthRing.open("app/sport")
        HealthRing.bind(waitForSync = false)
        fun texts() = StartScreen.texts(sport)
        // The ring's own earlier workouts are listed first.
        until { texts().contains("步行") && texts().any { it.endsWith(" 条") && it != "0 条" } }
        val before = texts().first { it.endsWith(" 条") }.removeSuffix(" 条").toInt()
        for (type in listOf("步行", "跑步")) {
            StartScreen.click(sport, type)
            until { texts().contains("进行中") }
            StartScreen.click(sport, "结束运动")
            until { texts().contains("关闭总结") }
            StartScreen.click(sport, "关闭总结")
        }
        until { texts().contains("${before + 2} 条") }
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
