/*
 * Two Compose bottom sheets for family-member actions: one revokes all of a member's grants and
 * one switches the viewed health subject. Each sheet is shown only while its MemberView is
 * non-null, so the caller opens it by setting a member and closes it through onClose. Both confirm
 * buttons pass the member to onConfirm and then call onClose. Cancel and dismiss only call
 * onClose. The revoke sheet lists every PERMISSION_DEFS entry, while the switch sheet lists only
 * the entries this member has granted.
 */
package com.vellenex.app.ui.family

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary

/**
 * 撤回全部授权 弹层 — 列出全部权限项及用途；确认时对成员调用 onConfirm，随后总是关闭。
 */
@Composable
fun FamilyRevokeSheet(
  view: MemberView?,
  onClose: () -> Unit,
  onConfirm: (MemberView) -> Unit,
) {
  FsBottomSheet(visible = view != null, onDismiss = onClose, title = "撤回全部授权") {
    // orEmpty lets the text still compose, with an empty name, while view is null.
    val name = view?.name.orEmpty()
    Text(
      "将撤回「$name」的全部授权：健康资料、提醒、代办、代购付款与收货地址均停止；已合法购买的订单与售后按原主体继续。",
      color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.bodySm,
    )
    Column(
      modifier = Modifier.padding(top = FsTheme.space.sm),
      horizontalAlignment = Alignment.Start,
      verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
      // Lists every definition whatever the member has granted, because this sheet revokes all of
      // them.
      PERMISSION_DEFS.forEach { def ->
        Text(
          "· ${def.label}：${def.purpose}",
          color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
        )
      }
    }
    // onConfirm runs before onClose, so the caller gets the member before the sheet is closed; if
    // view is null, only onClose runs.
    FsButtonPrimary(text = "确认撤回全部", onClick = { if (view != null) onConfirm(view); onClose() },
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = FsTheme.space.md),)
    FsButtonGhost(
      text = "取消", onClick = onClose,
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = FsTheme.space.xs),
    )
  }
}

/**
 * 切换健康主体 弹层 — 说明本次授权范围（该成员已开启的权限项）、本次前往页面与核验方式；
 * 确认时对成员调用 onConfirm，随后总是关闭。
 */
@Composable
fun FamilySwitchSheet(
  view: MemberView?,
  grants: Map<String, Map<String, Boolean>>,
  page: String,
  onClose: () -> Unit,
  onConfirm: (MemberView) -> Unit,
) {
  FsBottomSheet(visible = view != null, onDismiss = onClose, title = "切换健康主体") {
    // 该成员已授权（值为 true）的权限项名称
    val scope = view?.let { member ->
      PERMISSION_DEFS.filter { grants[member.id]?.get(it.key) == true }.map { it.label }
    }.orEmpty()
    // Read from SubjectSession during composition; it names the subject that stays current if the
    // user cancels.
    val current = SubjectSession.current.name
    val target = view?.name.orEmpty()
    Text(
      "将切换到「$target」查看其健康数据。切换前需二次确认，确认后才变更当前主体；取消则保持「$current」不变。",
      color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.bodySm,
    )
    Column(
      modifier = Modifier.padding(top = FsTheme.space.sm),
      horizontalAlignment = Alignment.Start,
      verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
      // Labels keep PERMISSION_DEFS order, so grants {id: {a: true, b: false}} shows only a's
      // label; a missing member map gives an empty scope and the fallback text.
      Text(
        "· 本次授权范围：${if (scope.isEmpty()) "未授权健康资料（仅可见授权项外的基本信息）" else scope.joinToString("、")}",
        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
      )
      // Only the exact string "app/tasks" selects the tasks wording; any other page value shows
      // the health-data wording.
      Text("· 本次前往：${if (page == "app/tasks") "代管今日生活任务（不含医疗签署）" else "查看健康资料"}",
        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,)
      Text("· 核验方式：本机暂未接入系统生物识别 / 设备锁，当前为「本人主动确认」暂代，并写入访问记录（谁、何时、切到哪个主体）。",
        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,)
      Text("· 切换只改变查看主体，不改变登录账号与授权设置；需要撤销请在下方逐项关闭或撤回全部授权。",
        color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,)
    }
    // Same order as the revoke sheet: onConfirm with the member, then onClose in every case.
    FsButtonPrimary(text = "确认切换", onClick = { if (view != null) onConfirm(view); onClose() },
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = FsTheme.space.md),)
    FsButtonGhost(
      text = "取消", onClick = onClose,
      modifier = Modifier
        .fillMaxWidth()
        .padding(top = FsTheme.space.xs),
    )
  }
}
