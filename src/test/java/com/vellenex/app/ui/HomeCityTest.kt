/*
 * Opens home for a user with a focused condition. The default city shows no herbal-tea entry.
 * After "大湾区" is picked, the "凉茶定制" page offers a custom order for submission and no city block.
 */
package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HomeCityTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun choosingACityWithHerbalTeaOnHomeMakesHerbalTeaOrderable() {
        StartScreen.login("13816000003")
        PlanFixture.focusCondition()
        val activity = StartScreen.launch("app/home").get()
        val home = StartScreen.waitFor(activity) { "本地服务" in it }
        // Both halves must hold: the default city label is shown and the herbal-tea entry is
        // absent, so the entry can only be reached through the city switch.
        assertTrue("the default city has no herbal tea: $home", "青岛·平度" in home && "凉茶定制" !in home)
        StartScreen.click(activity, "大湾区")
        StartScreen.click(activity, "凉茶定制")
        val tea = StartScreen.texts(activity)
        assertTrue("herbal tea: $tea", "提交定制，待审方" in tea && "当前城市暂不可下单" !in tea)
    }
}
