/*
 * Lists every privacy purpose with its data fields, legal basis and optional note, next to a
 * consent switch. Switch state is derived on each composition from the purpose's required flag and
 * the record returned by consentFor for the purpose name. Taps are forwarded to onTogglePurpose
 * with the whole purpose, and this section does not change anything itself.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.api.ConsentDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.mock.PrivacyPurpose

/** 用途逐项授权：必选用途常开不可关，其余按当前主体的授权记录显示开关。 */
@Composable
internal fun A21PurposeSection(
    purposes: List<PrivacyPurpose>,
    consentFor: (String) -> ConsentDto?,
    onTogglePurpose: (PrivacyPurpose) -> Unit,
) {
    FsGroupLabel("用途授权", "逐项 · 可撤回")
    FsSectionCard(title = "按用途授权") {
        purposes.forEach { p ->
            val on = p.required || consentFor(p.purpose)?.granted == true
            Row(verticalAlignment = Alignment.Top) {
                Column(Modifier.weight(1f)) {
                    Text(
                        p.purpose + if (p.required) "（必选）" else if (p.separateConsent) "（单独同意）" else "",
                        color = FsTheme.colors.ink, fontWeight = FontWeight.Medium, style = FsTheme.type.bodySm,
                    )
                    Text("字段：${p.fields} · 依据：${p.legalBasis}", color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
                    if (p.note.isNotBlank()) Text(p.note, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                }
                Spacer(Modifier.width(FsTheme.space.md))
                // Required purposes render a disabled toggle, so only optional purposes can reach
                // onTogglePurpose from here.
                FsToggle(on, disabled = p.required, onClick = { onTogglePurpose(p) })
            }
        }
    }
}
