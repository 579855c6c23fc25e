/*
 * Renders the purpose-and-identity step as a stateless composable. The caller owns the selected
 * identity string and the purpose-consent flag, and every tap is reported back through a callback
 * instead of changing local state. The screen shows three identity cards, then a notice that
 * appears only for the "agent" identity, then the listed processing purposes with a consent row
 * and document links, and finally the navigation buttons. Continuing depends on the consent flag,
 * while the back and minimal-processing buttons stay usable either way. The function emits several
 * sibling layouts with no wrapper of its own, so the caller's parent container decides how they
 * stack and how far apart they sit.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsFieldLabel

/** A-02 目的确认/身份选择 */
@Composable
fun A02PurposeSection(
    identity: String,
    purposesOk: Boolean,
    onIdentityChange: (String) -> Unit,
    onPurposesOkChange: (Boolean) -> Unit,
    onOpenAgreement: () -> Unit,
    onOpenPrivacy: () -> Unit,
    onOpenDisclosure: () -> Unit,
    onBack: () -> Unit,
    onConfirm: () -> Unit,
    onMinimal: () -> Unit,
) {
    // Each card's id is both the value passed to onIdentityChange and the value compared with
    // identity to mark selection. An identity matching none of the three ids leaves every card
    // unselected and hides the agent notice.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FsFieldLabel("你的身份")
        listOf(
            Triple("self", "本人使用", "登录并管理自己的健康资料与服务"),
            Triple("family", "家人（亲属）", "为父母等直系亲属协助管理，需其本人授权"),
            Triple("agent", "代理身份（家属代购）", "为家人代购商品与服务：付款人与健康对象分离，需对象本人接受授权邀请"),
        ).forEach { (id, title, desc) ->
            val sel = identity == id
            // The else branch also serves as the "agent" case, since only three ids are listed.
            val icon = when (id) {
                "self" -> Icons.Default.Person
                "family" -> Icons.Default.AccountCircle
                else -> Icons.Default.ShoppingCart
            }
            // Selection changes the styling. A selected card gets a solid brand tile, a white icon
            // and a small trailing dot, while an unselected card gets a soft brand tile with a
            // brand-coloured icon.
            FsOptionCard(selected = sel, onClick = { onIdentityChange(id) }) {
                Box(
                    Modifier.size(40.dp).clip(RoundedCornerShape(12.dp))
                        .background(if (sel) FsTheme.colors.brand else FsTheme.colors.brandSoft),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp),
                        tint = if (sel) Color.White else FsTheme.colors.brand)
                }
                // weight(1f) lets the text take the remaining width, so the selection dot stays at
                // the trailing edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.ink)
                    Text(desc, modifier = Modifier.padding(top = 2.dp),
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
                if (sel) Box(Modifier.size(10.dp).clip(CircleShape).background(FsTheme.colors.brand))
            }
        }
    }
    // This compares against the same literal id used in the card list, so renaming that id means
    // changing both places.
    if (identity == "agent") {
        Row(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Default.Warning, contentDescription = null,
                modifier = Modifier.size(16.dp), tint = FsTheme.colors.goldDeep)
            Text(
                "代理身份（家属代购）需对象本人授权：平台将向被代理人（对象本人）明示处理目的、范围与期限，" +
                    "授权记录可追溯；代购默认仅可见交易范围，不自动获得其健康资料访问权限，" +
                    "健康相关的决定须回到本人确认。对象接受授权邀请后，汇合点为「确认对象并认领服务及设备」。" +
                    "协助管理亲属健康资料（非代购）请选上一项「家人（亲属）」，亲属关系另有核验流程。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FsFieldLabel("隐私目的确认（逐项列示，可撤回）")
        Column(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card)
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)),
        ) {
            // A divider is drawn only before items after the first, so three purposes produce two
            // dividers and none at the top or bottom edge.
            listOf(
                "账号登录与安全验证" to "用于登录、验证码核对与账号安全",
                "健康资料展示与管理" to "仅在你授权后为所选健康主体展示与整理资料",
                "服务与订单服务" to "用于套餐服务、物流与必要的服务通知",
            ).forEachIndexed { i, (t, d) ->
                if (i > 0) HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.divider)
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
                ) {
                    Icon(Icons.Default.Person, contentDescription = null,
                        modifier = Modifier.size(16.dp).padding(top = 2.dp), tint = FsTheme.colors.brand)
                    Column(modifier = Modifier.weight(1f)) {
                        Text(t, style = FsTheme.type.bodySm, color = FsTheme.colors.ink)
                        Text(d, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                    }
                }
            }
        }
        // The whole row is the click target and flips the current value, so one tap turns false
        // into true and the next turns it back.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onPurposesOkChange(!purposesOk) }.padding(top = 8.dp, bottom = 4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // onCheckedChange is null, which makes the box display-only, so the enclosing row's
            // click is the single place the flag is toggled.
            Checkbox(checked = purposesOk, onCheckedChange = null, modifier = Modifier.size(20.dp),
                colors = CheckboxDefaults.colors(checkedColor = FsTheme.colors.brand))
            Spacer(Modifier.width(8.dp))
            Text("我已阅读并确认上述处理目的与范围，同意《用户协议》与《隐私政策》；不同意将仅保留账号安全所必需的最小处理。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        }
        Row(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top,
        ) {
            // These links only forward to their callbacks, and opening the documents is up to the
            // caller.
            Text("用户协议", modifier = Modifier.clickable(onClick = onOpenAgreement),
                style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
            Text("隐私政策", modifier = Modifier.clickable(onClick = onOpenPrivacy),
                style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
            Text("机构信息公示", modifier = Modifier.clickable(onClick = onOpenDisclosure),
                style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
        FsButtonGhost(text = "上一步", onClick = onBack, modifier = Modifier.weight(1f))
        // Weights of 1 and 2 give the primary button two thirds of the row width, and it is
        // enabled only while purposesOk is true.
        FsButtonPrimary(text = "确认并继续", enabled = purposesOk, onClick = onConfirm, modifier = Modifier.weight(2f))
    }
    // This button is always enabled, so a user can leave the step without ticking consent.
    FsButtonGhost(text = "不同意，仅保留账号安全所需的最小处理", onClick = onMinimal, modifier = Modifier.fillMaxWidth())
}
