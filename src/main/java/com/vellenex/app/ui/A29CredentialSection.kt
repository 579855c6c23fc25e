/*
 * Shows a card listing the organization's published credentials, fetched once from ComplianceApi
 * when the composable enters composition. Three remembered states pick which body to render: a
 * loading line, a failure notice, an empty notice, or one three-line entry per credential. The
 * header chip reads only items, so it shows the neutral text while loading and after a failure as
 * well as when the list is empty. Credential type keys are turned into display labels through
 * CREDENTIAL_LABELS.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.compliance.ComplianceApi

/**
 * Any credentialType missing from this map is shown as its raw key string.
 */
private val CREDENTIAL_LABELS = mapOf(
    "medical_license" to "医疗机构执业许可证",
    "drug_platform" to "药品网络交易服务第三方平台备案",
    "internet_drug_info" to "互联网药品信息服务备案",
    "device_online_sales" to "医疗器械网络销售备案",
    "icp" to "ICP 备案",
    "edi" to "EDI 许可证",
    "ad_review" to "医疗广告审查证明",
    "physician_license" to "医师执业证书",
)

@Composable
fun A29CredentialSection() {
    var loaded by remember { mutableStateOf(false) }
    var items by remember { mutableStateOf<List<ComplianceApi.Credential>>(emptyList()) }
    var failed by remember { mutableStateOf(false) }
    // The Unit key runs the fetch once per entry into composition; recompositions do not refetch,
    // but leaving and re-entering composition resets the remembered state and fetches again.
    LaunchedEffect(Unit) {
        ComplianceApi.organizationCredentials().fold(
            onSuccess = { items = it },
            onFailure = { failed = true },
        )
        // Set after both outcomes, so the loading text always gives way to a result branch.
        loaded = true
    }
    // For example, three credentials give the chip the text "3 项有效" in the Jade tone, while zero
    // gives the neutral text and tone.
    FsSectionCard(
        title = "机构与资质公示",
        trailing = {
            FsChip(
                text = if (items.isEmpty()) "以正式发布为准" else "${items.size} 项有效",
                tone = if (items.isEmpty()) FsTone.Neutral else FsTone.Jade,
                compact = true,
            )
        },
    ) {
        Column(Modifier.padding(top = FsTheme.space.sm)) {
            // The failed check must come before isEmpty, because a failed fetch leaves items empty
            // and would otherwise read as having no credentials.
            when {
                !loaded -> Text(
                    "正在读取公示信息…",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
                failed -> Text(
                    "暂时无法读取证照公示；平台不会在未取得资质时展示对应服务能力。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                items.isEmpty() -> Text(
                    "暂无可公示的有效证照。未取得资质的服务不会展示为已开放。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
                else -> items.forEach { credential ->
                    val label = CREDENTIAL_LABELS[credential.credentialType] ?: credential.credentialType
                    Text(label, style = FsTheme.type.bodySm, color = FsTheme.colors.ink)
                    // A blank number or issuer is shown as a dash.
                    Text(
                        "编号：${credential.credentialNo.ifBlank { "—" }} · 发证：${credential.issuedBy.ifBlank { "—" }}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                    )
                    // A null start date shows a dash and a null end date shows the open-ended
                    // wording; the bottom padding separates one entry from the next.
                    Text(
                        "有效期：${credential.validFrom ?: "—"} 至 ${credential.validTo ?: "长期"}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.padding(bottom = FsTheme.space.sm),
                    )
                }
            }
        }
    }
}
