/*
 * Checks that cancelling one booking changes only that booking. Two bookings are created with
 * status "已预约" and only bk-1 is cancelled. Reading FsStore.snapshot must then show "已取消" for bk-1
 * and "已预约" for bk-2.
 */
package com.vellenex.app.data.store

import android.app.Application
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class FsStoreTest {
    @Test
    fun cancelMarksOnlyTheNamedBooking() {
        val app = RuntimeEnvironment.getApplication()
        FsStore.init(app)
        FsStore.createBooking(JsonParser.parseString("""{"id":"bk-1","status":"已预约"}"""))
        FsStore.createBooking(JsonParser.parseString("""{"id":"bk-2","status":"已预约"}"""))
        FsStore.cancelBooking("bk-1")
        // first throws if no booking has that id, so a lost booking fails the test instead of
        // returning null.
        val status = { id: String -> FsStore.snapshot.bookings.first { it.asJsonObject["id"].asString == id }.asJsonObject["status"].asString }
        assertEquals("已取消", status("bk-1"))
        assertEquals("已预约", status("bk-2"))
    }
}
