/*
 * Enters identity on the consult page for a user with no verified identity. The first ID number is
 * refused with a check-digit message and no success notice. The second number, which differs only
 * in its last character, passes.
 */
package com.vellenex.app.ui.clinical

import com.vellenex.app.StartScreen
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ConsultIdentityTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { StartScreen.backend() }
    }

    @Test
    fun aNewUserIsRefusedAWrongCheckDigitAndPassesWithTheRightOne() {
        StartScreen.login("13818100003")
        val activity = StartScreen.launchSteady("app/clinical/consult").get()
        assertTrue(StartScreen.waitFor(activity, "下一步：实名与授权"))
        StartScreen.click(activity, "下一步：实名与授权")
        assertTrue(StartScreen.waitFor(activity, "提交实名核身"))

        StartScreen.setText(activity, "姓名（与证件一致）", "张三")
        StartScreen.setText(activity, "证件号码", "110105194912310021")
        StartScreen.click(activity, "提交实名核身")
        val refused = StartScreen.waitFor(activity) { t -> t.contains("身份证号校验不通过") }
        // Both the refusal and the absence of the success notice are required, so a page showing
        // both would still fail.
        assertTrue("identity step: $refused", refused.contains("身份证号校验不通过") && !refused.contains("已完成实名核身"))

        // index = 1 types into the second text field, the ID number; the name is not entered again
        // before resubmitting.
        StartScreen.type(activity, "11010519491231002X", index = 1)
        StartScreen.click(activity, "提交实名核身")
        assertTrue(StartScreen.waitFor(activity, "已完成实名核身"))
    }
}
