/*
 * Shows a back-navigable screen that lists low-frequency service entries in three titled cards.
 * Each card's rows come from a private list of title, subtitle and route entries. Tapping a row
 * passes that entry's route string to onNavigate.
 */
package com.vellenex.app.ui.me

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard

/** 更多：按分组列出全部低频服务入口。 */
@Composable
fun MoreScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
  FsScaffold(title = "更多", onBack = onBack) {
    FsGroupLabel("全部服务", "低频能力 · 不影响每日闭环")
    // The order of these pairs sets the top-to-bottom order of the cards, and each list keeps its
    // own item order inside its card.
    listOf("常用服务" to MORE_CORE, "医疗与合规" to MORE_MEDICAL,
      "关于安禾馆" to MORE_ABOUT).forEach { (name, items) ->
      FsSectionCard(title = name) {
        // The click lambda is remembered with onNavigate and the item as keys, so the same lambda
        // is reused across recompositions until either key changes.
        items.forEach { gridItem ->
          FsListRow(gridItem.title, gridItem.sub, { Icon(Icons.Outlined.GridView, contentDescription = null) },
            showChevron = true,
            onClick = remember(onNavigate, gridItem) { { onNavigate(gridItem.route) } })
        }
      }
    }
  }
}

/**
 * Because this is a data class, two entries with equal fields are equal keys for remember.
 */
private data class MoreItem(val title: String, val sub: String, val route: String)

private val MORE_CORE = listOf(
  MoreItem("医药", "药品 · 诊疗 · 用药安全", "app/clinical")
)

private val MORE_MEDICAL = listOf(
  MoreItem("我的病历", "就诊记录、医案与处方留档", "app/records"),
  MoreItem("诊所目录", "按层级查看可承接机构", "app/clinics"),
  MoreItem("合规凭证查验", "机构与人员资质可核验", "app/credential-verify")
)

/**
 * Four routes come from R.aboutRoute with a key, while the transparency and group entries use
 * literal paths.
 */
private val MORE_ABOUT = listOf(
  MoreItem("为什么是安禾馆", "定位与差异化主张", R.aboutRoute("why")),
  MoreItem("专业体系", "理论框架 · 专业团队 · 合规承诺", R.aboutRoute("professional")),
  MoreItem("机构信息公示", "主体资质 · 服务能力 · 价格", R.aboutRoute("disclosure")),
  MoreItem("我们的数据纪律", "采集边界 · 用途 · 保留与删除", "app/transparency"),
  MoreItem("集团服务", "企业员工与家庭组合服务", "app/group"),
  MoreItem("了解安禾馆", "关于平台与版本", R.aboutRoute("overview"))
)
