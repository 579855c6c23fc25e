package com.evmero.protocol.shareprence

import android.app.Application
import com.evmero.protocol.model.datas.PwdData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class VpSpGetUtilTest {
    /** The version among the device's facts is the one the device reported at connect time, not the app's. */
    @Test
    fun versionIsTheDevicesStoredVersion() {
        val context = RuntimeEnvironment.getApplication()
        VpSpSaveUtil.getVpSpVariInstance(context).savePwdData(PwdData().apply { deviceVersion = "00.61.02" }, "V80")
        assertEquals("00.61.02", VpSpGetUtil.getVpSpVariInstance(context).getVersion())
    }
}
