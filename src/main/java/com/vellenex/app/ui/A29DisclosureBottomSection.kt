/*
 * Renders the sections of an institution disclosure page as stateless composables that draw only
 * from their parameters and FsTheme tokens. Four of the five sections hand an icon, a title string
 * and a content lambda to DisclosureSection. A29StatementSection draws its own banner instead. The
 * review and price sections turn each list element into a rounded card. reviewTone picks the
 * status chip colour for each review card.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsPillButton
import com.vellenex.app.data.mock.DisclosureContentReview
import com.vellenex.app.data.mock.DisclosurePrice

/**
 * Takes no data, so its content is fixed. Two pill buttons share a row with 8dp between them, and
 * a third button sits on its own line below an 8dp spacer.
 */
@Composable
fun A29LaunchPolicySection() {
    DisclosureSection(Icons.Default.Star, "\u542F\u52A8\u7B56\u7565") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            FsPillButton(text = "\u590D\u5236\u76D1\u7763\u516C\u793A\u94FE", leadingIcon = Icons.Default.Info, onClick = {})
            Spacer(Modifier.width(8.dp))
            FsPillButton(text = "\u67E5\u770B\u5BA1\u67E5\u8BB0\u5F55", leadingIcon = Icons.Default.Search, onClick = {})
        }
        Spacer(Modifier.height(8.dp))
        FsPillButton(text = "\u53D1\u9001\u516C\u793A\u66F4\u6B63\u53CD\u9988", leadingIcon = Icons.Default.Send, onClick = {})
    }
}

/**
 * Each partner gets a row with a brand-coloured bullet glyph. The text has weight 1f, so long
 * entries wrap within the remaining width rather than pushing the bullet. partnerNote always
 * follows the list through SoftBlock, so an empty list still shows the note.
 */
@Composable
fun A29PartnerSection(partners: List<String>, partnerNote: String) {
    DisclosureSection(Icons.Default.LocationOn, "\u5408\u4F5C\u673A\u6784\u516C\u793A") {
        partners.forEach { p ->
            Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                Text("\u00B7", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                Spacer(Modifier.width(8.dp))
                Text(p, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
            }
        }
        SoftBlock(partnerNote, FsTheme.colors.inkA(0.45f))
    }
}

/**
 * Passes reviews.size as an extra header argument, so three reviews put 3 ahead of the suffix
 * string. Each card clips to the chip radius plus 4dp before filling the background. The fill
 * therefore follows the same rounded outline that the border draws.
 */
@Composable
fun A29ReviewSection(reviews: List<DisclosureContentReview>) {
    DisclosureSection(Icons.Default.Search, "\u5BA1\u67E5\u8BB0\u5F55\u516C\u793A", "${reviews.size} \u6761") {
        reviews.forEach { r ->
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                    .background(FsTheme.colors.paper.copy(alpha = 0.6f)).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                    .padding(FsTheme.space.md),
            ) {
                // The weighted title takes the leftover width, which pushes the status chip to the
                // trailing edge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(r.title, style = FsTheme.type.captionXs, fontWeight = FontWeight.SemiBold, color = FsTheme.colors.ink, modifier = Modifier.weight(1f))
                    FsStatusChip(r.status, reviewTone(r.status))
                }
                // The id and channel always appear. The reviewer segment is appended only when
                // reviewer differs from the placeholder string compared here. Otherwise an empty
                // string is added and the line ends after the channel.
                Text(
                    "ContentRecord ${r.id} \u00B7 \u6E20\u9053\uFF1A${r.channel}" + if (r.reviewer != "\u2014") " \u00B7 \u5BA1\u67E5\uFF1A${r.reviewer}" else "",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 4.dp),
                )
                Text(r.risk, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 2.dp))
            }
        }
    }
}

/**
 * Matches the status string exactly. Two specific statuses map to Jade and Info. Every other
 * value, including unknown or differently spelled ones, falls back to Neutral.
 */
private fun reviewTone(status: String): FsTone = when (status) {
    "\u5DF2\u901A\u8FC7" -> FsTone.Jade
    "\u5F85\u5BA1\u67E5" -> FsTone.Info
    else -> FsTone.Neutral
}

/**
 * Uses the same card styling as the review cards. The item name is weighted to the left, and the
 * price sits at the right in the larger bodySm style in brand colour. priceNote renders after the
 * cards even when prices is empty.
 */
@Composable
fun A29PriceSection(prices: List<DisclosurePrice>, priceNote: String) {
    DisclosureSection(Icons.Default.ShoppingCart, "\u4EF7\u683C\u516C\u793A") {
        prices.forEach { p ->
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                    .background(FsTheme.colors.paper.copy(alpha = 0.6f)).border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip + 4.dp))
                    .padding(FsTheme.space.md),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(p.item, style = FsTheme.type.captionXs, fontWeight = FontWeight.SemiBold, color = FsTheme.colors.ink, modifier = Modifier.weight(1f))
                    Text(p.price, style = FsTheme.type.bodySm, fontWeight = FontWeight.SemiBold, color = FsTheme.colors.brand)
                }
                Text(p.note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 4.dp))
            }
        }
        Text(priceNote, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * Draws a fixed banner on brandDeep with its own card-radius clip rather than using
 * DisclosureSection. Alignment.Top keeps the icon level with the first line of a text block that
 * can wrap over several lines.
 */
@Composable
fun A29StatementSection() {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.brandDeep)
            .padding(horizontal = FsTheme.space.lg, vertical = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The null content description makes accessibility services skip the icon. Because padding
        // comes after size, its 2dp is taken from inside the 16dp box. This nudges the glyph down
        // to meet the text baseline without enlarging the box.
        Icon(Icons.Default.Notifications, null, tint = FsTheme.colors.gold, modifier = Modifier.size(16.dp).padding(top = 2.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            "\u672C\u9875\u4E3A\u673A\u6784\u5FC5\u8981\u4FE1\u606F\u516C\u793A\uFF08L0 \u516C\u5F00\u4E86\u89E3\uFF09\uFF0C\u4E0D\u6784\u6210\u5E7F\u544A\uFF1B\u516C\u4F17\u79D1\u666E\u5411\u7279\u5B9A\u533B\u7597\u670D\u52A1\u5BFC\u6D41\u9700\u5355\u72EC\u5224\u65AD\uFF0C\u9875\u9762\u5206\u5F00\u4E0D\u81EA\u52A8\u8BC1\u660E\u5408\u6CD5\u3002",
            style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.9f),
        )
    }
}
