/*
 * Supplies the fixed pieces of the legal screen header: a hero block with a bold title and a
 * dimmer caption, a hero card that wraps that block, and the navigation chrome bar.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsHeroCard

/**
 * Composable lambdas used by [LegalScreen], created once and shared across recompositions.
 */
object ComposableSingletonsLegalScreen {

    /**
     * Runs in ColumnScope, so the title and caption stack vertically, and the caption's 0.8 alpha
     * sets it below the full-opacity title.
     */
    internal val `legalHeroContent`: @Composable ColumnScope.() -> Unit = {
        Text(text = "协议与隐私", color = FsTheme.colors.onBrandText,
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
        Text(text = "应用内可随时查阅；健康数据属于敏感个人信息，按目的逐项授权。",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.8f),
            style = FsTheme.type.captionXs)
    }

    /**
     * Passes legalHeroContent as the card's column content, with the leading true handed to
     * FsHeroCard as given.
     */
    internal val `legalHeroCard`: @Composable () -> Unit = {
        FsHeroCard(true, legalHeroContent)
    }

    /**
     * Its title text repeats the hero title, so changing one without the other leaves the bar and
     * the card out of step.
     */
    internal val `legalNavChrome`: @Composable () -> Unit = {
        FsNavChrome("app/legal", title = "协议与隐私")
    }
}
