/*
 * Header of the three-step A-02 flow. It maps the mode string to a step number and shows "step n /
 * 3" with the caller's title and subtitle in white over the hero gradient. Only the step counter
 * is derived here; all other text comes from the caller.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsGradient
import com.vellenex.app.core.design.FsTheme

/** A-02 顶部：当前步骤（登录 → 目的确认 → 选择主体）与标题、说明。 */
@Composable
fun A02LoginHeroSection(title: String, subtitle: String, mode: String) {
    // Any mode other than "login" or "purpose" is the subject step, as in the screen's titles.
    val step = when (mode) {
        "login" -> 1
        "purpose" -> 2
        else -> 3
    }
    // statusBarsPadding comes after background in the chain, so the gradient extends behind the
    // status bar while the text starts below it.
    Column(
        Modifier.fillMaxWidth().background(FsGradient.hero())
            .statusBarsPadding().padding(horizontal = 24.dp).padding(top = 28.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text("第 $step / 3 步", color = Color.White.copy(alpha = 0.55f), style = FsTheme.type.captionXs)
        Text(title, color = Color.White, style = FsTheme.type.display)
        Text(subtitle, color = Color.White.copy(alpha = 0.7f), style = FsTheme.type.bodySm)
    }
}
