/*
 * Builds a small card that links a user's service requests and entitlements to the disease each
 * one is tied to. Requests that are not cancelled and entitlements that have a disease id become
 * one merged list of Link rows, with requests first. Because requests come first, the request's
 * note is kept when a request and an entitlement share a name and disease. Tapping a row passes
 * its disease id to onOpenCondition, and the disease label is looked up in TcmCatalog.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.EntitlementDto
import com.vellenex.app.api.PlatformServiceRequestDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.tcm.TcmCatalog

@Composable
fun ServiceHubCareLinkSection(
    serviceRequests: List<PlatformServiceRequestDto>,
    entitlements: List<EntitlementDto>,
    onOpenCondition: (String) -> Unit,
) {
    // Gives both sources one shape so they can be merged, deduplicated and rendered the same way.
    data class Link(
        val name: String,
        val diseaseId: String,
        val pathwayId: String,
        val note: String,
    )

    // Deduplicated by name and disease, at most three rows.
    val links = buildList {
        /**
         * Any status other than "booked" that survives the filter gets the completed note, so a
         * status of "done" shows the same as a finished one. A booked request shows its slot date
         * and time instead.
         */
        serviceRequests
            .filter { it.status != "cancelled" && it.diseaseId.isNotBlank() }
            .forEach { request ->
                add(
                    Link(
                        name = request.serviceName,
                        diseaseId = request.diseaseId,
                        pathwayId = request.pathwayId,
                        note = if (request.status == "booked") {
                            "待服务 · ${request.slotDate} ${request.slotTime}"
                        } else {
                            "已完成"
                        },
                    ),
                )
            }
        /**
         * Entitlements come second, so after dedup they only fill whatever is left of the three
         * slots. A limited entitlement with remaining null and total 5 shows 0/5.
         */
        entitlements
            .filter { it.diseaseId.isNotBlank() }
            .forEach { item ->
                add(
                    Link(
                        name = item.name,
                        diseaseId = item.diseaseId,
                        pathwayId = item.pathwayId,
                        note = if (item.unlimited) {
                            "不限次"
                        } else {
                            "剩余 ${item.remaining ?: 0}/${item.total}"
                        },
                    ),
                )
            }
    }.distinctBy { it.name to it.diseaseId }.take(3)

    // Returning here renders no card at all, rather than an empty one.
    if (links.isEmpty()) return

    FsSectionCard(title = "服务与病种") {
        links.forEach { link ->
            val disease = TcmCatalog.diseasesById[link.diseaseId]
            // The whole row is the tap target, and it hands over the disease id, not the pathway
            // id.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpenCondition(link.diseaseId) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the service name the spare width, which pushes the disease text
                // and the arrow to the right edge.
                Text(
                    link.name,
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.ink,
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
                )
                Spacer(Modifier.width(FsTheme.space.xs))
                // The name is cut at the first full-width opening parenthesis, so any qualifier in
                // parentheses is dropped. If the catalog has no entry, the raw disease id is
                // shown.
                Text(
                    "${(disease?.name ?: link.diseaseId).substringBefore("（")} · ${link.note}",
                    color = FsTheme.colors.inkA(0.55f),
                    style = FsTheme.type.captionXs,
                )
                Icon(
                    Icons.Filled.KeyboardArrowRight,
                    contentDescription = "查看病种",
                    tint = FsTheme.colors.brand.copy(alpha = 0.4f),
                    modifier = Modifier.size(14.dp),
                )
            }
        }
        // This footer is drawn once, below all rows.
        Text(
            "服务与权益都挂在同一病种与方案上；复盘按「病种 → 方案 → 服务 → 指标」原因。",
            color = FsTheme.colors.inkA(0.4f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
