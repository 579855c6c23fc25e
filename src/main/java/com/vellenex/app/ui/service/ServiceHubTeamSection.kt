/*
 * Renders a section card that lists the service team, one row per TeamRole in list order, followed
 * by a fixed disclaimer. Each row shows a circular initial avatar, the name with a role chip, an
 * org/scope line and a response-time line, and ends in a trailing action. Every action only calls
 * onNavigate with a route string, so the caller owns navigation. The key "opc" gets brand
 * colouring, a jade chip and a contact button. Other keys get a muted avatar and an arrow.
 * ownerNameOf is a separate string helper with no shared state.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGold
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/** The individual health manager's profile. */
val OPC = OpcStaff(name = "李华", role = "健康管理师", skill = "睡眠/多病种", onDuty = "09:00–18:00")
/** Name from a role org string "…· 健康管理师（姓名）" → "姓名"; null when nothing is left. */
fun ownerNameOf(owner: String?): String? {
    // A null owner returns null before any string handling.
    if (owner == null) return null
    // substringAfterLast returns the whole string when there is no "·", so an owner without a
    // separator passes through unchanged.
    val tail = owner.substringAfterLast("·")
    // Cuts at the first full-width "（", or keeps the whole tail if there is none, then trims. For
    // example, "Org · Lin" becomes "Lin".
    val n = tail.substringBefore("（").trim()
    // An empty or whitespace-only result, such as the one from "Org ·", becomes null.
    return n.ifBlank { null }
}

/** 服务团队 — the roles serving the user. */
@Composable
internal fun ServiceHubTeamSection(team: List<TeamRole>, onNavigate: (String) -> Unit) {
    // Rows follow the order of team. An empty list renders only the disclaimer inside the card.
    FsSectionCard(title = "服务团队", { Icon(Icons.Default.Person, contentDescription = null) }) {
        team.forEach { t ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // The avatar circle uses the brand colour for opc and ink at 45% alpha for every
                // other role.
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(if (t.key == "opc") FsTheme.colors.brand else FsTheme.colors.inkA(0.45f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // take(1) of an empty name gives "", which is blank, so "—" is shown instead.
                    Text(
                        text = t.name.take(1).ifBlank { "—" },
                        color = FsTheme.colors.onBrandText,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    )
                }
                Spacer(Modifier.width(FsTheme.space.sm))
                // weight(1f) gives the text column the leftover width, so the trailing button or
                // arrow keeps its natural size.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = t.name,
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.ink,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.width(FsTheme.space.xs))
                        FsChip(
                            label = t.role,
                            tone = if (t.key == "opc") FsTone.Jade else FsTone.Neutral,
                            compact = true,
                        )
                    }
                    // The org and its " · " separator appear only when org is not blank. Org "A"
                    // with scope "B" gives "A · 负责：B", and a blank org gives "负责：B".
                    Text(
                        text = (if (t.org.isNotBlank()) "${t.org} · " else "") + "负责：${t.scope}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // This line has no maxLines, so a long SLA wraps instead of being cut off.
                    Text(
                        text = "响应：${t.sla}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                }
                // The personal health manager (opc) gets a contact button to support;
                // other roles open support or the clinical screen via the arrow.
                if (t.key == "opc") {
                    // The contact button uses the same "app/support" route as the arrow for the
                    // support role.
                    FsButtonGold("联系", onClick = { onNavigate("app/support") }, icon = {
                        Icon(Icons.Default.Call, contentDescription = null)
                    })
                } else {
                    // Clipping before clickable keeps the touch ripple inside the 18dp circle.
                    Icon(
                        Icons.Default.KeyboardArrowRight,
                        null,
                        Modifier
                            .size(18.dp)
                            .clip(CircleShape)
                            .clickable {
                                // Only the key "support" opens support. Any other non-opc key,
                                // including an unexpected one, opens "app/clinical".
                                onNavigate(if (t.key == "support") "app/support" else "app/clinical")
                            },
                        FsTheme.colors.inkA(0.25f),
                    )
                }
            }
        }
        // The disclaimer follows the rows and is shown for every team, including an empty one.
        Text(
            "健康管理师协助资料准备、预约与已确认指示的执行，不提供独立医疗诊断；诊断与处方由合作机构执业医师完成，用药安全由药师审方把关。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
