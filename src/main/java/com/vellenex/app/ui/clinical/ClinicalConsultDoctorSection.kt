/*
 * Renders a section card listing doctors as selectable cards, followed by a fixed notice and a
 * full-width button that advances the flow. Selection state lives with the caller: it passes the
 * current doctorId and receives taps through onSelect, so the highlight moves only when the caller
 * recomposes with the new id. The button calls onNext whether or not any doctor matches doctorId.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.Doctor

import kotlin.collections.joinToString
import kotlin.text.take

/**
 * If doctorId matches no doctor, no card is highlighted. An empty list leaves only the notice and
 * the button.
 */
@Composable
fun StepChooseDoctor(
    doctors: List<Doctor>,
    doctorId: String,
    onSelect: (String) -> Unit,
    onNext: () -> Unit,
) {
    // The header's action slot is filled with an empty lambda, so nothing is shown there.
    FsSectionCard(
        title = "选择接诊医师",
        action = {},
    ) {
        // Cards follow list order. Duplicate ids would highlight every card that shares the
        // selected id.
        doctors.forEach { d ->
            val selected = d.id == doctorId
            // Modifier order matters here. Clip comes before background so the fill follows the
            // rounded shape. Clickable comes before padding so the padded area is also part of the
            // tap target.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(
                        if (selected) FsTheme.colors.brandSoft.copy(alpha = 0.7f)
                        else FsTheme.colors.card,
                    )
                    .border(
                        1.dp,
                        if (selected) FsTheme.colors.brand else FsTheme.colors.hairline,
                        RoundedCornerShape(FsTheme.shape.card),
                    )
                    .clickable { onSelect(d.id) }
                    .padding(FsTheme.space.md),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 44dp circle shows the first character of the name. An empty name yields
                // empty text, because take(1) on an empty string returns an empty string.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(consultAvatarColor(d.avatarHue.toFloat(), 0.38f, 0.42f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        d.name.take(1),
                        color = FsTheme.colors.onBrandText,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
                Spacer(Modifier.width(FsTheme.space.md))
                // Weight 1f gives this column all the width left after the avatar and the spacer.
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // With fill = false, the name takes only the width it needs, up to its
                        // weighted share. With maxLines = 1, a long name stays on one line.
                        Text(
                            d.name,
                            color = FsTheme.colors.ink,
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                            maxLines = 1,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        // This weighted spacer absorbs the leftover width and pushes the fee text
                        // to the end of the row.
                        Spacer(Modifier.weight(1f))
                        Text(
                            consultFen2yuan(d.feeFen),
                            color = FsTheme.colors.brand,
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                    FlowRow(
                        modifier = Modifier.padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        // The department and title are combined into one chip, for example "A ·
                        // B".
                        FsChip(label = "${d.dept} · ${d.title}", tone = FsTone.Jade, small = true)
                        // The online flag selects both the label and the tone: Success when
                        // online, Neutral otherwise.
                        FsChip(
                            label = if (d.online) "今日可约" else "休息中",
                            tone = if (d.online) FsTone.Success else FsTone.Neutral,
                            small = true,
                        )
                    }
                    // Scope entries are joined with " / ", so ["X", "Y"] becomes "X / Y". Text
                    // beyond two lines ends in an ellipsis.
                    Text(
                        "接诊范围：${d.scope.joinToString(" / ")}",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                    // Schedule entries are joined with a full-width semicolon. Unlike the scope
                    // line, this text has no top padding.
                    Text(
                        "排班：${d.schedule.joinToString("；")}",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The spacer follows every card, including the last one, which also separates the list
            // from the notice below.
            Spacer(Modifier.height(FsTheme.space.sm))
        }
        Text(
            "医生判断与绩效不由药品销售额推动；实际接诊身份由医生工作台核对。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        // The button spans the full card width and calls onNext directly.
        FsButtonPrimary("下一步：实名与授权", onClick = onNext, modifier = Modifier.fillMaxWidth())
    }
}
