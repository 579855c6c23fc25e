/*
 * Shows a customer-facing merchant lookup: a typed seller name goes to
 * ComplianceApi.merchantBySeller, and the result decides which cards appear. Four remembered
 * states (seller, loading, info, error) are shared by the query button and the result area. A
 * click clears info and error and sets loading, then the coroutine writes info or error and clears
 * loading. The result area shows the error card if error is set, otherwise the merchant cards if
 * info is set, otherwise nothing.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsField
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.compliance.ComplianceApi
import kotlinx.coroutines.launch

/**
 * 顾客端「商家店铺」：查询经营主体的售前公开资质（主体、有效资质）。
 * 经营主体与售后责任方不同时分别展示，并提示统一投诉入口。
 */
@Composable
fun A90MerchantStoreScreen(onBack: () -> Unit) {
    // The context is read here during composition because the launched coroutine cannot read
    // LocalContext itself.
    val ctx = LocalContext.current
    // The coroutines launched from this scope are tied to this composable and are cancelled when
    // it leaves composition.
    val scope = rememberCoroutineScope()
    var seller by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var info by remember { mutableStateOf<ComplianceApi.MerchantInfo?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    FsScaffold(
        title = { Text("商家店铺") },
        subtitle = { Text("顾客端 · 经营主体售前公开资质") },
    ) {
        Column(
            modifier = Modifier.padding(FsTheme.space.md),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FsSectionCard(title = "查询经营主体") {
                FsField(value = seller, onValueChange = { seller = it }, label = "经营主体名称")
                Spacer(Modifier.height(FsTheme.space.md))
                // The button is disabled while a request runs and while the trimmed name is empty,
                // so input like "   " cannot start a query and clicks cannot overlap.
                FsButtonPrimary(
                    text = if (loading) "查询中…" else "查询",
                    onClick = {
                        loading = true; info = null; error = null
                        scope.launch {
                            // The trimmed name is sent, matching the enabled check. The call
                            // returns a Kotlin Result, and a failure without a message falls back
                            // to the fixed "not for sale" text.
                            ComplianceApi.merchantBySeller(ctx, seller.trim())
                                .onSuccess { info = it }
                                .onFailure { error = it.message ?: "该经营主体暂不可售" }
                            // This runs after either callback, so the button becomes usable again
                            // after success or failure.
                            loading = false
                        }
                    },
                    enabled = !loading && seller.trim().isNotEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Spacer(Modifier.height(FsTheme.space.md))

            // Error is checked before info. Because each click clears both, a finished request
            // leaves at most one of them set.
            when {
                error != null -> FsSectionCard(
                    title = "暂不可售",
                    trailing = { Text("不可售", color = FsTheme.colors.risk, style = FsTheme.type.captionXs) },
                ) {
                    Text(error ?: "", color = FsTheme.colors.risk, style = FsTheme.type.captionXs)
                }
                info != null -> {
                    // Info is a delegated var, so it cannot be smart-cast after the null check; it
                    // is copied to a local and asserted non-null with !!.
                    val m = info
                    FsSectionCard(
                        title = m!!.name,
                        trailing = { Text("已核验", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) },
                    ) {
                        Text("销售主体：${m.name}", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                        Text("售后责任方：${m.afterSalesParty}", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                        Text("开票主体：${m.invoiceParty}", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                        Text("配送主体：${m.deliveryParty}", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                    }
                    Spacer(Modifier.height(FsTheme.space.sm))
                    FsSectionCard(title = "有效资质") {
                        // An empty license list shows a note that sales are restricted, instead of
                        // an empty card.
                        if (m.licenses.isEmpty()) {
                            Text("暂无可展示资质，平台已限制其销售。",
                                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                        } else {
                            for (l in m.licenses) {
                                // A blank credential type, such as "" or "  ", is shown with the
                                // generic label 资质.
                                val kind = l.credentialType.ifBlank { "资质" }
                                Text("$kind：${l.credentialNo}（${l.issuedBy}）",
                                    color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                                // A null validTo is shown as 长期 (long-term) instead of a date.
                                Text("有效期至：${l.validTo ?: "长期"}",
                                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                            }
                        }
                    }
                }
            }
            Spacer(Modifier.height(FsTheme.space.md))
            // This note is shown in every state, below any result card.
            Text(
                "说明：经营主体与售后责任方不同时，售后由标注的责任方受理，平台提供统一投诉入口。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
