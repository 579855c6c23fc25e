/*
 * Builds the top of the recommendation screen. A column stacks a hero card above the navigation
 * chrome. The card holds a large title and a dimmer subtitle at 70% cream alpha. It takes no
 * parameters, so its content is fixed.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsHeroCard

@Composable
fun A47HeroHeaderSection() {
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        FsHeroCard(true) {
            Text(
                text = "智能推荐",
                style = FsTheme.type.display,
                color = FsTheme.colors.cream,
            )
            Text(
                text = "只推荐可用资料支撑的照护动作，缺口会先标注",
                style = FsTheme.type.body,
                color = FsTheme.colors.creamA(0.7f),
            )
        }
        // The chrome comes after the card, so it renders below it, and repeats the card's title
        // with the route from R.packagesRoute().
        FsNavChrome(
            route = R.packagesRoute(),
            title = "智能推荐",
        )
    }
}
