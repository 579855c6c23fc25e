package com.vellenex.app.ui

import com.vellenex.app.StartScreen
import com.vellenex.app.VellenexApp
import com.vellenex.app.api.ApiClient
import com.vellenex.app.data.privacy.ConsentStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** app/privacy records a separate consent on the server and lists it (its erasure request is made on app/me: MeErasureRequestTest). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PrivacyConsentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun seen(activity: android.app.Activity, text: String) =
        assertTrue("\"$text\" not in ${StartScreen.texts(activity)}", StartScreen.waitFor(activity, text))

    @Test
    fun privacyRecordsAConsent() {
        StartScreen.login("13800000033")
        val activity = StartScreen.launch("app/privacy").get()
        seen(activity, "尚无授权记录")
        StartScreen.clickAfter(activity, "营销（单独同意）")
        seen(activity, "已授权「营销」")
        seen(activity, "授权于")
    }

    @Test
    fun aWithdrawalMadeOfflineIsReplayedAsAWithdrawalAfterARestart() {
        StartScreen.login("13800000034")
        // A family member's subject, so the stand-in's consents of the other case's subject stay as they are.
        val subject = "family-1"
        val api = (app as VellenexApp).locator.api
        // The store's first attach (an earlier test's app) wins; attach it to this app.
        ConsentStore.resetForTest()
        ConsentStore.attach(app)
        // Granted, then withdrawn, both while offline: the withdrawal waits in pending.
        ConsentStore.grantLocally(subject, listOf("科研数据使用"), true)
        ConsentStore.grantLocally(subject, listOf("科研数据使用"), false)
        // The process restarts: memory is gone, pending is read back from disk.
        ConsentStore.resetForTest()
        ConsentStore.attach(app)
        assertEquals(0, runBlocking { ConsentStore.submitPending(api, subject) })
        val stored = runBlocking { ApiClient.unwrap(api.consents(subject)) }.items.single { it.scope == "科研数据使用" }
        assertEquals(false, stored.granted)
        ConsentStore.resetForTest()
    }

    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }
}
