/*
 * Draws the address-book header inside an FsHeroCard: a round back button beside a small caption,
 * then a bold title and a line reporting how many addresses there are. Every text and icon color
 * comes from FsTheme's onBrandText at different alpha levels, so the header follows the theme.
 */
package com.vellenex.app.ui.address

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

@Composable
fun AddressBookHeaderSection(
    count: Int,
    onBack: () -> Unit,
) {
    FsHeroCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Modifier order matters here: clip comes before background and clickable, so both the
            // tinted fill and the touch ripple are cut to the 38 dp circle. onBack runs on each
            // tap.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(FsTheme.colors.onBrandText.copy(alpha = 0.045f))
                    .clickable { onBack() },
                contentAlignment = Alignment.Center,
            ) {
                // contentDescription gives screen readers a label for this icon-only button.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    modifier = Modifier.size(19.dp),
                    tint = FsTheme.colors.onBrandText.copy(alpha = 0.7f),
                )
            }
            Spacer(Modifier.width(FsTheme.space.sm))
            Text(
                text = "我的",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                style = FsTheme.type.captionXs,
            )
        }
        Text(
            text = "收货地址",
            color = FsTheme.colors.onBrandText,
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
        )
        // count is inserted as it stands, so zero reads as 共 0 个地址. This text has no separate
        // empty-state wording.
        Text(
            text = "共 $count 个地址 · 家人地址需「收货地址」授权后才可用于下单",
            color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
            style = FsTheme.type.captionXs,
        )
    }
}
