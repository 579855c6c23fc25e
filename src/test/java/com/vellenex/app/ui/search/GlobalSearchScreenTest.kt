/*
 * Logs in without a fixed number and opens the search screen. It types the name of a disease from
 * TcmCatalog and expects a result labelled 病种 · plus the exact name. It then types 穿井 and expects
 * a 典籍 · result naming 四气调神大论.
 */
package com.vellenex.app.ui.search

import com.vellenex.app.StartScreen
import com.vellenex.app.data.tcm.TcmCatalog
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class GlobalSearchScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun searchFindsAConditionByNameAndAClassicByAWordInIt() {
        StartScreen.login()
        // first throws when no disease name has two or more characters, so the test then fails
        // before any screen opens.
        val condition = TcmCatalog.diseases.first { it.name.length >= 2 }
        val activity = StartScreen.launchSteady("app/search").get()
        StartScreen.type(activity, condition.name)
        val texts = StartScreen.waitFor(activity) { t -> t.any { it.startsWith("病种 · ") } }
        assertTrue("search: $texts", texts.any { it.startsWith("病种 · ") })
        assertTrue("search: $texts", texts.any { it == condition.name })
        // A word of a classic passage (src/main/assets/classics) finds that passage.
        StartScreen.type(activity, "穿井")
        val classic = StartScreen.waitFor(activity) { t -> t.any { it.startsWith("典籍 · ") } }
        assertTrue("search: $classic", classic.any { it == "四气调神大论" })
    }
}
