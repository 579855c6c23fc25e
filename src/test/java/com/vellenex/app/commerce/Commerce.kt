package com.vellenex.app.commerce

import android.app.Activity
import android.content.Intent
import com.vellenex.app.EXTRA_START_ROUTE
import com.vellenex.app.MainActivity
import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.address.Address
import com.vellenex.app.data.address.AddressBookStore
import org.robolectric.RuntimeEnvironment

/**
 * Steps shared by the commerce job tests (one class per job: Compose's main dispatcher is bound to
 * the first test's looper, so each job runs in its own JVM). The app is started as the README says:
 * logged in, the backend stand-in serving the catalog bundle shipped with it.
 */
internal object Commerce {
    const val CATALOG = "stubs/com/vellenex/backend/catalog.json"

    fun backend() {
        System.setProperty("vellenex.backend.catalog", CATALOG)
        StartScreen.backend()
    }

    val subject: String get() = SubjectSession.currentId.value

    private var loggedIn = false

    /** Logs in once per test JVM: a second login would replace the session that the running app still uses. */
    fun login() {
        if (!loggedIn) StartScreen.login("13800000011")
        loggedIn = true
    }

    /** Opens [route] (logged in); the route is also sent as a new start_route so the splash's own redirect cannot win. */
    fun open(route: String): Activity {
        login()
        val controller = StartScreen.launch(route)
        controller.newIntent(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(EXTRA_START_ROUTE, route))
        StartScreen.settle(3)
        return controller.get()
    }

    fun text(activity: Activity) = StartScreen.texts(activity).joinToString(" | ")

    /** Lets the app's calls to the stand-in (on their own threads) come back until all of [wanted] show, for up to
     *  [seconds] of real time; answers the screen. */
    fun await(activity: Activity, vararg wanted: String, seconds: Long = 20): String =
        StartScreen.waitFor(activity, seconds * 1000) { t -> t.joinToString(" | ").let { s -> wanted.all { s.contains(it) } } }
            .joinToString(" | ")

    fun addAddress() = AddressBookStore.upsert(
        Address(id = "addr-test", subjectId = subject, label = "家", receiver = "林晚", phone = "13800000011",
            region = "上海市 徐汇区", detail = "漕溪北路 1 号", isDefault = true),
    )
}
