package com.vellenex.app.ui.group

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.GroupMemberStatus
import com.vellenex.app.data.mock.MockGroup

/** A75 集团服务：成员视图（权益开通）与集团管理员视图（席位、成员、汇总报告、对账）。 */
@Composable
fun A75GroupScreen(onBack: () -> Unit) {
    val toast = LocalFsToast.current
    var view by rememberSaveable { mutableStateOf("member") }
    var joined by rememberSaveable { mutableStateOf(false) }
    val tenant = MockGroup.tenant
    val contractExpired = tenant.status == "expired"
    val members = MockGroup.members
    val seatsUsed = tenant.seatsUsed
    FsScaffold(title = "集团服务", onBack = onBack, header = `groupScreenNavChrome`) {
        FsSegmentedTabs(
            options = listOf("member" to "成员视图", "admin" to "管理员视图"),
            selectedKey = view,
            onSelect = { view = it },
        )
        if (view == "admin") {
            A75AdminViewSection(
                contractExpired = contractExpired,
                seatsUsed = seatsUsed,
                seatsFull = seatsUsed >= tenant.seatsTotal,
                members = members,
                hasDeparted = members.any { it.status == GroupMemberStatus.Disabled },
                onInvite = { toast("已生成邀请，成员开通后占用席位") },
                onExport = { toast("已提交导出申请，平台审批后按权限下载") },
            )
        } else {
            A75MemberViewSection(
                isExpired = contractExpired,
                isJoined = joined,
                onToggleJoin = {
                    joined = !joined
                    toast(if (joined) "已开通集团权益" else "已退出集团权益")
                },
            )
        }
    }
}
