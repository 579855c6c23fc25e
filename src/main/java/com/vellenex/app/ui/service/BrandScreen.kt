/*
 * Builds the brand story screen as a fixed stack of sections inside FsScaffold, leaving out the
 * header, top bar and return button when embedded is true. One remembered BringIntoViewRequester
 * lets the panorama section's explore action scroll the hardware section into view.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTopBar
import kotlinx.coroutines.launch

@Composable
fun BrandScreen(onBack: () -> Unit, embedded: Boolean = false) {
    val panelRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    FsScaffold(
        header = if (embedded) null else { { BrandHeroHeader(onBack = onBack); brandScreenContent() } },
        topBar = if (embedded) null else { { FsTopBar(title = "品牌故事") } },
    ) {
        BrandIntroSection()
        // bringIntoView suspends, so the click launches it in the remembered scope; it only works
        // because the same requester is passed to BrandHardwareSection.
        BrandPanoramaSection(onExploreHardware = { scope.launch { panelRequester.bringIntoView() } })
        BrandHardwareSection(panelRequester)
        BrandPlatformSection()
        BrandOperationSection()
        BrandFundingSection()
        BrandInfoSection()
        BrandFooter()

        if (!embedded) {
            FsButtonPrimary(
                text = "返回我的",
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

val brandScreenContent: @Composable () -> Unit = {
    FsNavChrome(
        route = "app/about?tab={tab}",
        title = "品牌世界"
    )
}
