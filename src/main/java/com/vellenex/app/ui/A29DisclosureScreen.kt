/*
 * Shows a public information-disclosure page. A29DisclosureScreen reads one
 * MockAssistant.disclosureItems object and feeds its fields, in a fixed order, into section
 * composables inside FsScaffold. hideHero removes both the hero card and the title bar together.
 * onBack is wired only into the hero's back button, and onOpen only into the complaint section.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.data.mock.MockAssistant

/**
 * When hideHero is true, onBack is never used, because the hero is the only place it is connected.
 */
@Composable
fun A29DisclosureScreen(
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
    hideHero: Boolean = false,
) {
    // This value is read on every composition without remember, so each section shows whatever
    // disclosureItems returns at that moment.
    val content = MockAssistant.disclosureItems
    // The parentheses make each if-branch a lambda value rather than a trailing block, so each
    // slot gets either a composable or null.
    FsScaffold(
        hero = if (hideHero) null else ({ DisclosureHero(onBack) }),
        topBar = if (hideHero) null else ({ DisclosureTitleBar() }),
    ) {
        // entityName is passed to both the intro and the entity section.
        A29IntroSection(content.entityName)
        A29EntitySection(
            content.entityName,
            content.creditCode,
            content.address,
            content.contact,
        )
        A29CapabilitySection(content.capabilities)
        // The credential, launch-policy and statement sections take no arguments, so their content
        // does not come from disclosureItems.
        A29CredentialSection()
        A29StaffSection(content.medicalStaff)
        // onOpen reaches the screen only through the complaint channels.
        A29ComplaintSection(
            content.complaintChannels,
            onOpen,
        )
        A29LaunchPolicySection()
        A29PartnerSection(
            content.partners,
            content.partnerNote,
        )
        A29ReviewSection(content.contentReviews)
        A29PriceSection(
            content.prices,
            content.priceNote,
        )
        A29StatementSection()
    }
}

@Composable
private fun DisclosureHero(onBack: () -> Unit) {
    FsHeroCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back button is a 38dp circular tap target on a faint onBrandText background.
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(FsTheme.colors.onBrandText.copy(alpha = 0.045f)).clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Default.ArrowBack, "返回", Modifier.size(19.dp), tint = FsTheme.colors.onBrandText.copy(alpha = 0.7f)) }
            Spacer(Modifier.width(FsTheme.space.sm))
            Text("对外公示", color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
        }
        Text("机构信息公示", color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
        Text("公开了解 · 免登录可读 · 公示不构成广告，公示内容以正式发布版本为准", color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
    }
}

@Composable
private fun DisclosureTitleBar() {
    // FsTopBar is referenced by its full package path because it is not imported.
    com.vellenex.app.core.ui.FsTopBar(title = "机构信息公示")
}
