/*
 * Renders the Me screen's entitlement panel from lists the caller supplies. For each of the first
 * three entitlements it works out a status chip, the expiry state from validUntil, usage counts
 * (preferring a matching server row) and an optional claim button. Below the cards come a rules
 * banner and two navigation rows; an empty list shows only an empty state. Nothing is held here:
 * clicks go back through the toast and navigation callbacks, except the claim, which calls
 * JourneyStore.claimProxyOrder directly.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.api.EntitlementDto
import com.vellenex.app.core.design.FsIcons
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsCompactRow
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord

import java.time.temporal.ChronoUnit

/**
 * “我的权益”卡片面板：展示前 3 项权益卡（右上状态 pill + 3 行 compact kv + 进度条 + 次数来源 + 有效期），
 * 随后是规则横幅与“权益明细”“购买时规则披露”两个入口。次数以云端记录为准（与服务预约同源，
 * 未取到云端记录时退回本机已记录次数并如实标注来源）。
 */
@Composable
fun MeEntitlementSection(
  ens: List<Entitlement>,
  journey: JourneyState,
  subjectId: String,
  serverEnts: List<EntitlementDto>,
  realDevices: List<DeviceRecord>,
  toast: (String) -> Unit,
  onOpenPackages: () -> Unit,
  onOpenService: () -> Unit,
  onOpenRulesArchive: (Entitlement) -> Unit,
) {
  // The count is the full list size, so five entitlements read "5 项" even though only three cards
  // render below.
  FsGroupLabel("我的权益", "${ens.size} 项 · 明细见我的服务")
  FsSectionCard {
    if (ens.isNotEmpty()) {
      Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
        ens.take(3).forEach { e ->
          val (s1, tone) = entMap[e.activation] ?: ("待认领" to FsTone.Neutral)
          // The claim button needs both a Claimed activation and a journey instance for the same
          // order still in "awaiting_claim"; a Claimed entitlement without such an instance shows
          // no button.
          val pendingClaim = e.activation == EntitlementActivation.Claimed &&
            journey.instances.any { it.orderId == e.orderId && it.status == "awaiting_claim" }
          // A blank or non-ISO date makes untilDate null, so daysLeft is null and neither expiry
          // flag is set.
          val untilDate = runCatching { java.time.LocalDate.parse(e.validUntil) }.getOrNull()
          val daysLeft = untilDate?.let { ChronoUnit.DAYS.between(java.time.LocalDate.now(), it) }
          val expired = daysLeft != null && daysLeft < 0
          // Example: a date ten days ahead gives 10, which is expiring soon; today gives 0, still
          // "0 天后到期"; yesterday gives -1, which counts as expired.
          val expiringSoon = daysLeft != null && daysLeft in 0..30
          CardV2 {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
              Text(
                e.name,
                modifier = Modifier.weight(1f),
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
              )
              // 右上状态 pill：activation；到期或临期时再追加一枚
              FsStatusChip(s1, tone)
              if (expired || expiringSoon) {
                Spacer(Modifier.width(FsTheme.space.xs))
                FsStatusChip(
                  if (expired) "已到期" else "$daysLeft 天后到期",
                  if (expired) FsTone.Risk else FsTone.Gold,
                )
              }
            }
            // 提供方 / 负责人 / 来源订单，统一 compact kv
            Column {
              // A null orderId or an unmatched id leaves order null, which shows "未关联订单"; a blank
              // packageName falls back to packageId.
              val order = journey.orders.firstOrNull { it.id == e.orderId }
              FsCompactRow("提供方") {
                Text(e.provider, color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
              }
              FsCompactRow("负责人") {
                Text(e.owner.replace("设备域", "设备管理"), color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
              }
              FsCompactRow("来源订单") {
                Text(
                  if (order != null) "${order.id} · ${order.packageName.ifBlank { order.packageId }}" else "未关联订单",
                  color = FsTheme.colors.inkA(0.80f),
                  style = FsTheme.type.captionXs,
                )
              }
            }
            // 次数联动——以云端记录为准（与服务预约同源）；未取到云端时退回本机已记录次数。
            val row = serverEnts.firstOrNull { it.entitlementId == e.id }
              ?: serverEnts.firstOrNull { it.name == e.name && it.subjectId == subjectId }
            val used = row?.used ?: e.used
            // The server total is used only when positive. Example: a row with used 3 and total 0
            // against a local total of 10 shows "3/10".
            val total = row?.total?.takeIf { it > 0 } ?: e.total
            // The unlimited flag comes only from a server row, so local-only data never shows
            // "不限次".
            val unlimited = row?.unlimited == true
            Row(verticalAlignment = Alignment.CenterVertically) {
              // A total of 0 draws an empty bar instead of dividing by zero; only Active
              // entitlements get the Jade tone.
              ProgressBar(
                if (total > 0) used.toFloat() / total else 0f,
                if (e.activation == EntitlementActivation.Active) FsTone.Jade else FsTone.Gold,
                Modifier.weight(1f),
              )
              Spacer(Modifier.width(FsTheme.space.sm))
              // Unlimited wins over counts; otherwise a zero total reads "按需".
              Text(
                if (unlimited) "不限次 · 已用 $used" else if (total > 0) "$used/$total" else "按需",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
              )
            }
            // 把次数来源用一句轻注释说清，避免「和服务里看到的不一样」的疑惑
            Text(
              if (row != null) "次数来源：云端记录（与服务预约同源）" else "次数来源：本机记录（未取到云端记录）",
              color = FsTheme.colors.inkA(0.45f),
              style = FsTheme.type.captionXs,
            )
            // 有效期单独明示
            Text(
              when {
                // The order of branches matters: a blank date is caught first, then expired, then
                // expiring soon.
                e.validUntil.isBlank() -> "有效期：待运营回填"
                expired -> "有效期至 ${e.validUntil} · 已到期：剩余次数按购买披露处理，不自动续费"
                expiringSoon -> "有效期至 ${e.validUntil} · 剩余 $daysLeft 天；到期只提醒，不自动续费"
                else -> "有效期至 ${e.validUntil}"
              },
              color = if (expired) FsTheme.colors.risk else FsTheme.colors.inkA(0.45f),
              style = FsTheme.type.captionXs,
            )
            if (pendingClaim) {
              FsButtonGhost("认领并启动服务", {
                // The third argument is true when any real device is in BOUND state; an empty
                // orderId is passed as "" rather than null.
                val ok = JourneyStore.claimProxyOrder(e.orderId.orEmpty(), subjectId, realDevices.any { it.state == BindState.BOUND })
                // Any false result shows the same failure text.
                toast(if (ok) "已认领：权益与任务已启动" else "认领失败：仅使用人本人可认领")
              }, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))
            }
          }
        }
        // 规则横幅：权益卡下方的浅品牌底提示条
        androidx.compose.foundation.layout.Box(
          modifier = Modifier
            .fillMaxWidth()
            .clip(androidx.compose.foundation.shape.RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandSoft.copy(alpha = 0.30f))
            .padding(FsTheme.space.md),
        ) {
          Text(
            "权益开始条件、暂停与退款规则以购买时披露为准：服务未启动可退，已启动按已交付部分折算；等待审核/设备/排班期间权益暂停消耗，不计入已使用次数。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
          )
        }
        FsListRow(
          "权益明细 · 核销记录 · 负责人",
          "完整的权益状态、使用记录与负责人到「我的服务」查看",
          leading = { Icon(FsIcons.Clipboard, null, Modifier.size(20.dp)) },
          showChevron = true,
          onClick = onOpenService,
        )
        // This picks the first Active entitlement, else the first one; ens.first() cannot throw
        // here because this branch runs only for a non-empty list.
        FsListRow(
          "购买时的权益规则披露",
          "开始条件 / 暂停顺延 / 到期与未使用权益 / 退款规则已随子订单存档，可回看当时披露版本",
          leading = { Icon(FsIcons.Clipboard, null, Modifier.size(20.dp)) },
          showChevron = true,
          onClick = { onOpenRulesArchive(ens.firstOrNull { it.activation == EntitlementActivation.Active } ?: ens.first()) },
        )
      }
    } else {
      // The empty state's only action goes to the service screen, the same target as the details
      // row above.
      FsEmptyState("暂无权益", "购买套餐或复诊服务后，对应权益在此展示", {
        FsButtonGhost("查看我的服务", onOpenService)
      })
    }
  }
}
