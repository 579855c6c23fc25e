/*
 * Renders the after-sale support screen by logging one analytics event on entry and then stacking
 * contact, ticket, rules, process, policies, SLA and footer sections in a scaffold. Contact fields
 * are read from the ops config flow, so they recompose when that config changes. Remembered state
 * links the sections: the rules section's P0 action bumps a counter passed to the ticket section,
 * and the policies toggle flips an expansion flag.
 */
package com.vellenex.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.MockContent
import com.vellenex.app.data.ops.OpsConfigStore
import com.vellenex.app.ui.service.SupportTicketSection

/** A20 售后与客服。 */
@Composable
fun A20SupportScreen(onOpen: (String) -> Unit) {
    val toast = LocalFsToast.current
    val context = LocalContext.current
    var policiesExpanded by remember { mutableStateOf(false) }
    // Used as a change signal: each P0 press increments it (0, 1, 2…), so the value passed as
    // p0Signal differs on every press, even on repeats.
    var ticketCount by remember { mutableIntStateOf(0) }

    // The Unit key makes this run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { FsAnalytics.track("support_open") }

    val afterSalePolicies = MockContent.afterSalePolicies

    FsScaffold(topBar = { A20SupportTopBarSection() }) {
        // 客服电话/微信/工作时间随运营配置联动。
        val config by OpsConfigStore.config.collectAsState()

        // 拨号带回退：未配置号码时提示而非静默无响应。
        val onDial: (String) -> Unit = remember(toast, this, context) {
            { dialable: String ->
                if (dialable.isBlank()) {
                    toast("客服电话待运营配置，请先提交工单")
                } else {
                    // If startActivity throws, for example when no app handles ACTION_DIAL, the
                    // failure becomes a toast instead of a crash.
                    runCatching {
                        context.startActivity(
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$dialable")),
                        )
                    }.onFailure { toast("无法打开拨号：$dialable") }
                }
            }
        }

        A20SupportContactSection(
            phone = config.supportPhone,
            hours = config.supportHours,
            wechat = config.supportWechat,
            onDialPhone = onDial,
        )
        SupportTicketSection(p0Signal = ticketCount)
        // Only toast is a key because the lambda writes through the state delegate, so it never
        // holds a stale ticketCount.
        val onRules = remember(toast) {
            {
                ticketCount++
                toast("已定位到工单表单并预选「紧急」，请填写事实后提交")
            }
        }
        A20SupportRulesSection(onP0 = onRules)
        A20SupportProcessSection()
        // No keys are needed because the toggle reads and writes the state object, so the one
        // remembered lambda stays correct.
        val onTogglePolicies = remember { { policiesExpanded = !policiesExpanded } }
        A20SupportPoliciesSection(
            policies = afterSalePolicies,
            expanded = policiesExpanded,
            onToggle = onTogglePolicies,
        )
        A20SupportSlaSection()
        A20SupportFooterSection()
    }
}
