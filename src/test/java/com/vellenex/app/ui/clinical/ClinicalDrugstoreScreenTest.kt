package com.vellenex.app.ui.clinical

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.vellenex.app.StartScreen
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.support.TicketStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** app/clinical/drugstore: an OTC list goes to the pharmacy as a consult ticket, not as an order. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClinicalDrugstoreScreenTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun anOtcListIsSentToThePharmacyAsAConsultTicket() {
        StartScreen.login()
        val activity = StartScreen.launchSteady("app/clinical/drugstore").get()
        assertTrue(StartScreen.waitFor(activity, "加入拟购清单"))
        StartScreen.click(activity, "加入拟购清单")
        assertTrue(StartScreen.waitFor(activity, "拟购清单（1 件）"))
        StartScreen.click(activity, "提交药房咨询工单")

        // The list is cleared once the pharmacy has the ticket.
        val after = StartScreen.waitFor(activity) { t -> t.none { it.startsWith("拟购清单（") } }
        assertTrue("screen: $after", after.none { it.startsWith("拟购清单（") })
        val ticket = TicketStore.tickets.value.single()
        assertEquals("OTC 拟购清单咨询（1 件）", ticket.title)
        assertEquals(SubjectSession.currentId.value, ticket.subjectId)
        assertTrue(ticket.description, ticket.description.startsWith("拟购 OTC：枣仁安神胶囊"))

        // A product's consult sheet tapped twice before the first ticket is back sends one ticket.
        StartScreen.click(activity, "用药咨询")
        assertTrue(StartScreen.waitFor(activity, "提交用药咨询工单"))
        tapTwice(activity, "提交用药咨询工单")
        StartScreen.waitFor(activity) { t -> t.none { it == "症状持续？前往互联网复诊" } }
        StartScreen.waitFor(activity, 2_000) { false }   // time for a second request to land
        assertEquals(1, TicketStore.tickets.value.count { it.title.startsWith("用药咨询 · ") })
    }

    /** Invokes the click action of the node showing [text] twice in a row, as a quick double tap does. */
    private fun tapTwice(activity: Activity, text: String) {
        fun find(n: SemanticsNode): SemanticsNode? =
            n.takeIf { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == text } && it.config.getOrNull(SemanticsActions.OnClick) != null }
                ?: n.children.firstNotNullOfOrNull { find(it) }
        val node = StartScreen.roots(activity).asReversed().firstNotNullOf { find(it.semanticsOwner.rootSemanticsNode) }
        repeat(2) { node.config[SemanticsActions.OnClick].action?.invoke() }
    }
}
