/*
 * Supplies four fixed column bodies for the platform admin screen. They are a not-authorized
 * notice, a read-only view of the published compliance switches, sample backlog metrics, and a
 * list of actions the phone app does not take. Only the second body reads shared state.
 */
package com.vellenex.app.ui.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.ops.OpsConfigStore

public object ComposableSingletonsPlatformAdminScreenKt {
  /**
   * Shown to non-admin accounts. The second line uses a dimmer alpha (0.45 against 0.7) and a
   * smaller style, so it reads as a caption under the main notice.
   */
  internal val lambda1: @Composable ColumnScope.() -> Unit = {
	Text(text = "当前账号不是组织管理员。平台管理仅对种子超管 19900000000 及已授权号码开放。", color = FsTheme.colors.inkA(0.7f), style = FsTheme.type.bodySm, modifier = Modifier)
	Spacer(modifier = Modifier.height(8.dp))
	Text(text = "伪造入口无效：系统写操作仍须后台登录凭证与角色核对。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier)
   }

  /**
   * collectAsState subscribes to OpsConfigStore.config, so each flag row redraws whenever the
   * published config changes. Nothing here writes back to it.
   */
  internal val lambda2: @Composable ColumnScope.() -> Unit = {
          val state by OpsConfigStore.config.collectAsState()
	Text(text = "四类资质与隐私计算开关以服务端发布配置为唯一来源；此处只读展示，修改请在医生端「我的 › 合规与资质」或 PC 运营配置中心完成。", color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs, modifier = Modifier)
	Spacer(modifier = Modifier.height(6.dp))
	AdminReadonlyFlagRow("互联网诊疗", state.internetHospital)
	AdminReadonlyFlagRow("在线处方", state.onlinePrescription)
	AdminReadonlyFlagRow("药品第三方平台", state.thirdPartyDrugPlatform)
	AdminReadonlyFlagRow("跨境电商平台", state.crossBorderPlatform)
	AdminReadonlyFlagRow("个人健康数据隐私计算", state.privacyComputing)
   }

  /**
   * All four counts are literal strings rather than fetched values. The trailing caption marks
   * them as demonstration figures.
   */
  internal val lambda3: @Composable ColumnScope.() -> Unit = {
	AdminMetricRow("积压工单（演示）", "3")
	AdminMetricRow("证照将过期", "1")
	AdminMetricRow("待发布套餐/商品", "2")
	AdminMetricRow("紧急就医失联待回访", "1")
	Text(text = "数字为运营演示说明；接真工单/证照 API 后同源替换。", modifier = Modifier.padding(top = 6.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
   }

  /**
   * A single Text holds all four rules as newline-separated bullet lines rather than separate
   * rows.
   */
  internal val lambda4: @Composable ColumnScope.() -> Unit = {
	Text(text = "· 不在手机改套餐包含项 / 路径门槛\n· 不在医生端混入超管菜单\n· 不把跨境商品推入慢病必需包含项\n· 不代行医师签署或药师审方", color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs, modifier = Modifier)
   }
}
