/*
 * Holds four composable column-scope blocks for the platform admin screen as static fields: a
 * notice for accounts that are not org admins, a read-only view of published ops flags, fixed demo
 * metrics, and a list of actions kept off the phone. Every block styles its text from FsTheme type
 * and ink alpha levels. Only the second reads state; it collects OpsConfigStore.config, so it
 * recomposes when a new config is published.
 */
package com.vellenex.app.ui.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.ops.OpsConfigStore

internal object ComposableSingletonsPlatformAdminScreenKt {
  @JvmField
  internal var `lambda-1`: @Composable ColumnScope.() -> Unit = @Composable {
    // The phone string is masked by keeping its first three and last four characters around four
    // asterisks.
    Text(
      text = "当前账号不是组织管理员。平台管理仅对种子超管 " + "13800000000".take(3) + "****" + "13800000000".takeLast(4) + " 及已授权号码开放。",
      style = FsTheme.type.bodySm,
      color = FsTheme.colors.inkA(0.7f)
    )
    Spacer(modifier = Modifier.height(8.dp))
    Text(
      text = "伪造入口无效：系统写操作仍须后台登录凭证与角色核对。",
      style = FsTheme.type.captionXs,
      color = FsTheme.colors.inkA(0.45f)
    )
  }

  @JvmField
  internal var `lambda-2`: @Composable ColumnScope.() -> Unit = @Composable {
    // collectAsState subscribes to the config flow, and each row below reads config.value during
    // composition, so all five rows refresh together when the config changes.
    val config = OpsConfigStore.config.collectAsState()
    Text(
      text = "四类资质与隐私计算开关以服务端发布配置为唯一来源；此处只读展示，修改请在医生端「我的 › 合规与资质」或 PC 运营配置中心完成。",
      style = FsTheme.type.captionXs,
      color = FsTheme.colors.inkA(0.5f)
    )
    Spacer(modifier = Modifier.height(6.dp))
    // These rows only display the flags; nothing in this block changes them.
    AdminReadonlyFlagRow(label = "互联网诊疗", enabled = config.value.internetHospital)
    AdminReadonlyFlagRow(label = "在线处方", enabled = config.value.onlinePrescription)
    AdminReadonlyFlagRow(label = "药品第三方平台", enabled = config.value.thirdPartyDrugPlatform)
    AdminReadonlyFlagRow(label = "跨境电商平台", enabled = config.value.crossBorderPlatform)
    AdminReadonlyFlagRow(label = "个人健康数据隐私计算", enabled = config.value.privacyComputing)
  }

  @JvmField
  internal var `lambda-3`: @Composable ColumnScope.() -> Unit = @Composable {
    // The counts are hard-coded strings, not values read from any store.
    AdminMetricRow(label = "积压工单（演示）", value = "3")
    AdminMetricRow(label = "证照将过期", value = "1")
    AdminMetricRow(label = "待发布套餐/商品", value = "2")
    AdminMetricRow(label = "紧急就医失联待回访", value = "1")
    Text(
      text = "数字为运营演示说明；接真工单/证照 API 后同源替换。",
      style = FsTheme.type.captionXs,
      color = FsTheme.colors.inkA(0.45f),
      modifier = Modifier.padding(top = 6.dp)
    )
  }

  @JvmField
  internal var `lambda-4`: @Composable ColumnScope.() -> Unit = @Composable {
    // A single Text draws all four bullet lines by splitting them with newline characters.
    Text(
      text = "· 不在手机改套餐包含项 / 路径门槛\n· 不在医生端混入超管菜单\n· 不把跨境商品推入慢病必需包含项\n· 不代行医师签署或药师审方",
      style = FsTheme.type.captionXs,
      color = FsTheme.colors.inkA(0.5f)
    )
  }
}
