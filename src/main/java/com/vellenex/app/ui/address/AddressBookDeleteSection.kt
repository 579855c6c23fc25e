/*
 * Renders a confirmation bottom sheet for deleting one saved address. It shows the receiver with a
 * masked phone, the formatted address line and a warning, then a cancel and confirm button row.
 * The sheet is passed open = true, so the caller controls visibility by whether it composes this
 * at all. No deletion happens here: closing and confirming are reported only through the two
 * callbacks.
 */
package com.vellenex.app.ui.address

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.data.address.Address
import com.vellenex.app.data.address.addressLineOf
import com.vellenex.app.data.address.maskPhone

/**
 * Stateless. target is only read for display, and onClose backs both the sheet's own dismiss and
 * the cancel button, so the caller sees both as the same event.
 */
@Composable
fun AddressBookDeleteSection(
    target: Address,
    onClose: () -> Unit,
    onConfirm: () -> Unit,
) {
    FsBottomSheet(open = true, onClose = onClose, title = "删除收货地址") {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            // The phone is passed through maskPhone before it is shown, unlike the receiver name.
            Text(
                "${target.receiver} · ${maskPhone(target.phone)}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            Text(
                addressLineOf(target),
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // The lower alpha (0.45 against 0.65) sets the warning below the address details.
            Text(
                "删除后不可恢复；已使用该地址的在途订单不受影响，仍按原地址配送。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                FsButtonGhost("取消", onClick = onClose, modifier = Modifier.weight(1f))
                // The confirm action is a styled Text rather than a button component. The equal
                // weight(1f) on both children splits the row in half.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    // Modifier order matters here. clip comes before background and clickable, so
                    // the risk fill and the ripple stay inside the rounded chip shape. padding
                    // comes last, so the padded area is part of the tap target.
                    Text(
                        "确认删除",
                        color = FsTheme.colors.onBrandText,
                        style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                            .background(FsTheme.colors.risk)
                            .clickable { onConfirm() }
                            .padding(vertical = 10.dp),
                    )
                }
            }
        }
    }
}
