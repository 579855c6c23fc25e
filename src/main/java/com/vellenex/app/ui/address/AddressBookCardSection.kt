/*
 * Renders one address-book entry as a rounded card whose look and content depend on a single
 * check, `AddressBookStore.canUse`. When the address is usable, the card shows the masked phone,
 * the full address line, a receiver or proxy note and edit/delete actions. When it is not usable,
 * the card is tinted gold, hides those details and offers only a link that calls `onOpenFamily`.
 * The caller owns all state changes. The card just forwards taps to the four callbacks, and
 * `ActionPill` draws each action button.
 */
package com.vellenex.app.ui.address

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.address.Address
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.address.addressLineOf
import com.vellenex.app.data.address.maskPhone

/** 地址卡：姓名/掩码手机 + 标签 chip + 地址行 + 授权状态行 + 操作链。 */
@Composable
fun AddressBookCard(
    address: Address,
    onSetDefault: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onOpenFamily: () -> Unit,
) {
    // Computed once per composition and reused by every branch below (background, border, phone,
    // chips, detail text, actions), so the whole card switches between its usable and unauthorized
    // forms together.
    val canUse = AddressBookStore.canUse(address)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(
                if (canUse) FsTheme.colors.card
                else FsTheme.colors.goldSoft.copy(alpha = 0.35f),
            )
            .border(
                1.dp,
                if (canUse) FsTheme.colors.hairline
                else FsTheme.colors.gold.copy(alpha = 0.3f),
                RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // 标题行：姓名 + 掩码手机
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // `weight(1f)` gives the name all width left after the phone text, keeping the phone
            // at the right edge. A long name wraps to two lines, then ends in an ellipsis.
            Text(
                text = address.receiver,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The phone appears only for usable addresses and is always passed through
            // `maskPhone`, never shown raw.
            if (canUse) {
                Text(
                    text = maskPhone(address.phone),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The label chip's tone also signals default status: Jade when default, Neutral
            // otherwise. A default but unauthorized address gets three chips: label, "默认" and the
            // unauthorized notice. `FlowRow` wraps them onto a new line when they do not fit.
            FsChip(address.label, if (address.isDefault) FsTone.Jade else FsTone.Neutral, small = true)
            if (address.isDefault) FsChip("默认", FsTone.Gold, small = true)
            if (!canUse) FsChip("家人未授权收货地址", FsTone.Gold, small = true)
        }
        // 地址行（仅已授权时展示）
        if (canUse) {
            // Top alignment plus the icon's 2dp top padding keeps the pin level with the first
            // line when the address text runs to several lines.
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                Icon(
                    Icons.Default.Place,
                    null,
                    tint = FsTheme.colors.brand,
                    modifier = Modifier
                        .size(12.dp)
                        .padding(top = 2.dp),
                )
                Text(
                    text = addressLineOf(address),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                )
            }
            // 代收提醒
            Text(
                text = if (address.proxy != null)
                    "代收人：${address.proxy.name}（${address.proxy.relation}）· ${maskPhone(address.proxy.phone)}" +
                        " · 收件人本人知悉"
                else "收件人本人签收",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        } else {
            // 未授权：引导去家庭授权收货地址
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted message takes the spare width and wraps, so the "去家庭授权" link keeps
                // its natural size at the right.
                Text(
                    text = "该家人未开放「收货地址」授权，地址明细不展示，也不可用于结算。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.goldDeep,
                    modifier = Modifier.weight(1f),
                )
                // `clip` comes before `clickable` so the press ripple is circular. `padding` comes
                // after it, so the padded area is part of the tap target.
                Text(
                    text = "去家庭授权",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.brand,
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable(onClick = onOpenFamily)
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
        }
        // 操作
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // "Set default" is offered only for usable addresses that are not already default. A
            // usable default address shows just edit and delete. An unusable one shows no actions,
            // leaving this row empty.
            if (!address.isDefault && canUse) {
                ActionPill("设为默认", Icons.Default.Star, onSetDefault)
            }
            if (canUse) {
                ActionPill("编辑", Icons.Default.Edit, onEdit)
                ActionPill("删除", Icons.Default.Delete, onDelete, danger = true)
            }
        }
    }
}

/**
 * Modifier order matters here: the clip and border share `CircleShape`, the click area is the
 * clipped pill, and the inner padding sits inside the clickable region.
 */
@Composable
private fun ActionPill(label: String, icon: ImageVector, onClick: () -> Unit, danger: Boolean = false) {
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .border(
                1.dp,
                if (danger) FsTheme.colors.risk.copy(alpha = 0.3f) else FsTheme.colors.brand.copy(alpha = 0.25f),
                CircleShape,
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // One color serves both icon and label, so a danger pill (delete) is fully in the risk
        // color and any other pill is in the brand color.
        val c = if (danger) FsTheme.colors.risk else FsTheme.colors.brand
        // The content description is null because the label text next to the icon already names
        // the action.
        Icon(icon, null, tint = c, modifier = Modifier.size(12.dp))
        Text(label, style = FsTheme.type.captionXs, color = c)
    }
}
