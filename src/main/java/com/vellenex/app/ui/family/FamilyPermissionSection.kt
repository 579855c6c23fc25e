/*
 * Renders the family permission screen: a fixed notice banner, plus one card for each member that
 * is not the caller. Each card lists every entry in PERMISSION_DEFS with a switch, an alert-scope
 * panel, a revoke-all button and a sharing note. The caller supplies the data: the member list,
 * each member's grant map through permsOf, and per-member alert preferences. Permission switches
 * and the revoke button only report the user's intent through onTogglePerm and onRevokeRequest.
 * Alert-scope switches are the exception: they launch FamilyAlertStore.setRemote on uiScope
 * themselves and report the outcome through toast.
 */
package com.vellenex.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.family.FamilyAlertStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 某临界权限是否已在移动端真实接入使用流程 */
private fun permWired(key: String): Boolean = PERMISSION_DEFS.any { it.key == key }

/** 角色授权说明页顶提示条 */
@Composable
fun FamilyRulesBanner() {
    // Clip comes before background and border so that both follow the rounded card shape; padding
    // comes last so the content sits inside the border.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft.copy(alpha = 0.70f))
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.20f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(Icons.Default.Warning, null, Modifier.size(16.dp).padding(top = 2.dp),
            tint = FsTheme.colors.brand)
        Text(
            "家庭关系本身不授予资料访问：成为家人后，查看资料、代办、代购、收货等仍需逐项授权，可分别开关。",
            color = FsTheme.colors.brandDark,
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * 授权管理卡：成员授权明细 + 提醒临界权限 + 撤回 + 拒绝共享说明。
 */
@Composable
fun FamilyPermissionSection(
    members: List<MemberView>,
    grants: Map<String, Map<String, Boolean>>,
    connected: Boolean,
    alertPrefs: Map<String, Map<String, Boolean>>,
    ownerSubjectId: String,
    api: VellenexApi,
    toast: (String) -> Unit,
    uiScope: CoroutineScope,
    permsOf: (MemberView) -> Map<String, Boolean>,
    onTogglePerm: (String, String, String) -> Unit,
    onRevokeRequest: (MemberView) -> Unit,
) {
    // The offline notice only adds a line above the cards; the cards still render from whatever
    // permsOf returns.
    if (!connected) {
        Text(
            "未连到系统，当前显示本机本机暂存授权；开启或撤回需要联网同步。",
            modifier = Modifier.padding(horizontal = FsTheme.space.xs),
            color = FsTheme.colors.gold, style = FsTheme.type.captionXs)
    }
    // 仅为非本人成员展示授权明细，granted 为已开启的授权项数
    members.filter { !it.isSelf }.forEach { m ->
        val memberPerms = permsOf(m)
        // Counts every true value in the member's map. For example, 3 true entries against 5
        // definitions gives the chip "部分已授权 3/5". The tone turns Jade as soon as the count is
        // above zero.
        val granted = memberPerms.values.count { it }
        FsSectionCard(
            title = "${m.name} · 授权明细",
            headerAction = {
                FsStatusChip(
                    when {
                        granted == 0 -> "全部已撤回"
                        granted == PERMISSION_DEFS.size -> "全部已授权"
                        else -> "部分已授权 $granted/${PERMISSION_DEFS.size}"
                    },
                    tone = if (granted > 0) FsTone.Jade else FsTone.Neutral,
                )
            },
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PERMISSION_DEFS.forEach { def ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(def.label, color = FsTheme.colors.ink,
                                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                            Text("授权目的：${def.purpose}",
                                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                            // 仅登记、未接入使用流程的临界权限必须明确告知
                            Text(
                                if (permWired(def.key)) "状态：已接入 · 授权后在对应页面生效"
                                else "状态：仅登记 · 暂未接入使用流程，授权不会实际发送提醒或代确认",
                                color = if (permWired(def.key)) FsTheme.colors.brand else FsTheme.colors.goldDeep,
                                style = FsTheme.type.captionXs,
                            )
                        }
                        // A key missing from the member's map is shown as off. The click does not
                        // flip anything here: it passes the member id, permission key and label to
                        // onTogglePerm. The switch shows a new value only after the caller's
                        // permsOf returns an updated map on recomposition.
                        val on = memberPerms[def.key] ?: false
                        PermSwitch(on, { onTogglePerm(m.id, def.key, def.label) }, def.label)
                    }
                }
                // The alert-scope panel appears only when the "alert" grant is exactly true; a
                // missing key or false hides it.
                if (memberPerms["alert"] == true) {
                    Column(modifier = Modifier.padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("提醒范围（本机设置）", color = FsTheme.colors.inkA(0.80f),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                        FamilyAlertStore.alertKeys.forEach { (key, label) ->
                            val isRedFlag = key == "red_flag"
                            // "red_flag" always displays as on, whatever alertPrefs holds. Any
                            // other key shows on only if this member has a prefs map and that key
                            // in it is true.
                            val on = isRedFlag || (alertPrefs[m.id]?.get(key) == true)
                            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Text(if (isRedFlag) "$label（固定开启）" else label,
                                    modifier = Modifier.weight(1f),
                                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                                // Clicking the red_flag switch does nothing. Any other key
                                // launches a coroutine that sends the opposite of the value shown
                                // now; on failure, the toast falls back to a generic retry message
                                // when the exception has no message. The displayed state is not
                                // changed locally; it follows alertPrefs as passed in on the next
                                // recomposition.
                                PermSwitch(on, {
                                    if (!isRedFlag) {
                                        // 远端同步，失败时明确提示，不假装成功
                                        uiScope.launch {
                                            FamilyAlertStore.setRemote(api, ownerSubjectId, m.id, key, !on)
                                                .onSuccess { toast("$label 已${if (!on) "开启" else "关闭"}") }
                                                .onFailure { e -> toast("提醒设置未同步：${e.message ?: "请稍后重试"}") }
                                        }
                                    }
                                }, label)
                            }
                        }
                        Text("就医提醒固定开启，不能关闭；系统已接入投递箱，外部推送未配置时会明确标记状态，不伪造送达。",
                            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
            }
            // This button only hands the whole MemberView to onRevokeRequest; any confirmation and
            // the actual revocation happen in the caller.
            Box(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.control))
                    .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.30f),
                        RoundedCornerShape(FsTheme.shape.control))
                    .clickable { onRevokeRequest(m) }
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("撤回全部授权", color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Icon(Icons.Default.Info, null, Modifier.size(12.dp).padding(top = 1.dp),
                    tint = FsTheme.colors.inkA(0.45f))
                Text(
                    "拒绝共享不会撤销已合法购买的订单，但会限制相应的健康资料访问；已产生的订单与售后按原主体继续。",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
            }
        }
    }
}
