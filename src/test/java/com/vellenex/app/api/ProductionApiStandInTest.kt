/*
 * Runs ProductionApi's account calls against an in-process BackendServer. The server starts lazily
 * on first access to `server` and writes its base URL to the system property named by
 * BackendServer.SETTING. It is stopped once, after every test in the class. The test rejects a
 * wrong SMS code, then signs in with the issued dev code. It updates the profile and reads it
 * back, and finally creates a family invite.
 */
package com.vellenex.app.api

import android.app.Application
import com.vellenex.backend.BackendServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** ProductionApi against the backend stand-in: SMS sign-in with the dev_code, the profile, a family invite. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class ProductionApiStandInTest {
    companion object {
        private val server: BackendServer by lazy {
            BackendServer.start(0).also { System.setProperty(BackendServer.SETTING, it.baseUrl) }
        }

        @JvmStatic
        @AfterClass
        fun stop() = server.stop()
    }

    @Test
    fun smsSignInProfileAndInvite() = runBlocking {
        // Reading baseUrl forces the lazy server to start and set the property before any
        // ProductionApi call needs it.
        server.baseUrl
        val context = RuntimeEnvironment.getApplication()
        val phone = "13700137000"

        val sms = ProductionApi.sendSmsCode(context, phone, "login").getOrThrow()
        // The wrong code always differs from the issued one: a dev code of 000000 gives 111111,
        // and any other dev code gives 000000.
        val wrong = if (sms.devCode == "000000") "111111" else "000000"
        assertEquals("验证码错误", ProductionApi.loginBySms(context, phone, wrong).exceptionOrNull()?.message)
        // A rejected login must leave no token stored.
        assertNull(ProductionApi.token(context))

        val auth = ProductionApi.loginBySms(context, phone, sms.devCode!!).getOrThrow()
        assertEquals(auth.token, ProductionApi.token(context))
        ProductionApi.updateProfile(context, "林晓", "female", 36).getOrThrow()
        ProductionApi.saveAccountProfile(context, ProductionApi.MeInfo(0, null, null, null, null))
        val me = ProductionApi.fetchMe(context).getOrThrow()
        // Name, phone, gender and age are compared as one list, so a single failure shows all four
        // values.
        assertEquals(listOf("林晓", phone, "female", 36), listOf(me.nickname, me.phone, me.gender, me.age))

        val invite = ProductionApi.createFamilyInvite(context, "13912345678", "daughter", listOf("vitals")).getOrThrow()
        // The invitee's phone comes back masked, with the first three and last four digits kept
        // and the middle four starred.
        assertEquals("139****5678", invite.phoneMasked)
        assertEquals("pending", invite.status)
    }
}
