/*
 * Renders a scrollable legal page that switches between two lists of heading and body sections
 * with a segmented tab, plus a button that opens the matching web version in an outside app. One
 * remembered string key drives three choices: the section list shown, the address the button
 * launches, and the card title. The key starts on the agreement tab, and any other value selects
 * the privacy content. Scrolling is turned off in the scaffold and done by the inner column, so
 * the tabs, button, card and footer all scroll together.
 */
package com.vellenex.app.ui.me

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs

private const val WEB_TERMS = "https://app-legal.example/legal/terms"

private const val WEB_PRIVACY = "https://app-legal.example/legal/privacy"

/**
 * Shown as the scaffold subtitle and also appended through string templates to the last body of
 * both lists, so one edit here changes all three places.
 */
private const val EFFECTIVE = "生效日期：2026-11-13 · 版本 v1.0"

/**
 * Each pair is a section heading and its body; the screen draws them in list order, heading above
 * body.
 */
private val USER_AGREEMENT = listOf(
    "一、协议范围" to "本协议适用于安和馆 App（含健康记录、稳态评估、生活方案、商城与跨境购物、医疗资源协助）。开始使用即表示你已阅读并同意本协议；不同意的，请停止使用。",
    "二、服务内容与边界" to "我们提供健康数据记录与趋势、稳态评估与生活方案、商品与跨境购物、医疗资源协助。互联网诊疗仅适用于复诊，由合作机构与持证医师提供；出现胸痛、呼吸困难、晕厥等急症，请立即就医或拨打 120，不要等待线上回复。",
    "三、账号与实名" to "账号以手机号与验证码或密码登录，仅限本人使用。设备绑定、家庭授权须本人逐项授权；跨境下单需订购人、支付人、收件人为同一人并完成实名，否则无法清关。",
    "四、下单、支付与履约" to "价格、税费与运费以下单页和结算页为准。跨境商品按跨境电商零售进口规则执行：单次不超过 5000 元、年度不超过 26000 元，超额无法下单；已缴税费按海关规则处理。",
    "五、健康数据与设备" to "戒指、手链等设备数据可能为厂商推算值或趋势值，仅供趋势参考，不构成诊断或疗效承诺；异常读数会提示就医或转专业队列，是否购药与用药由医师决定。",
    "六、使用规范" to "不得代购、转售跨境商品；不得冒用他人身份或提交他人健康资料；不得攻击、爬取、逆向或干扰服务；不得利用推荐结果从事欺诈或虚假宣传。",
    "七、内容与知识产权" to "应用内文字、图表、方案模板与界面设计归平台或授权方所有，仅供个人健康管理使用；未经许可不得复制、传播或用于商业用途。",
    "八、变更、中止与终止" to "你可以随时在「我的」申请注销账号。注销有 30 天冷静期，期满后删除或匿名化处理；法定留存与争议留存按受限期限保存，在途订单与售后按原主体继续。",
    "九、责任限制" to "因不可抗力、第三方服务（支付、物流、海关、运营商）或设备故障造成的延迟或中断，按法律允许范围处理。平台不承诺疗效，不对自行停药、超量服用等行为负责。",
    "十、争议解决与联系" to "争议优先协商解决；协商不成的，按运营主体所在地有管辖权的人民法院处理。客服、投诉与资质信息见「我的 › 帮助与客服」「机构与资质公示」。",
    "十一、生效与更新" to "协议更新将在应用内提示；重大变更会重新征得同意。$EFFECTIVE",
)

/**
 * Same shape as USER_AGREEMENT; the two lists need not match in length, since the loop only walks
 * whichever one is selected.
 */
private val PRIVACY_POLICY = listOf(
    "一、适用范围与处理者" to "本政策适用于安和馆 App 全部功能。个人信息处理者与联系方式以「机构与资质公示」及官网公示为准；本页为应用内可查阅版本。",
    "二、我们收集的信息" to "账号信息（手机号、昵称、登录记录）；健康信息（睡眠、心率与 HRV、血氧、压力、症状、病历与报告）；设备信息（型号、绑定关系、同步状态）；交易信息（订单、地址、发票）；日志信息（访问、异常与崩溃）。",
    "三、处理目的" to "提供健康记录与稳态评估；生成生活与补给建议；完成下单、清关与售后；保障账号与交易安全；履行法律义务。不做与上述目的无关的用途。",
    "四、敏感个人信息" to "健康与医疗信息属于敏感个人信息，仅在取得单独同意后处理；拒绝不影响浏览商品与基础功能。处理目的逐项授权、可随时撤回。",
    "五、委托处理与共享" to "支付、物流、海关申报、云服务等必要合作方，仅在最小必要范围内共享，并签署数据处理与保密约定。合作方清单与责任方在「机构与资质公示」展示。",
    "六、跨境传输" to "跨境订单为完成清关，需向海关与物流服务商提供订单、支付与收件信息；该信息仅用于清关与配送，不用于营销。",
    "七、存储与期限" to "数据在境内存储。订单与财务凭证按法定年限留存；健康数据在注销冷静期后删除或匿名化；法定留存部分在受限期限内保存，不承诺注销即删除全部。",
    "八、你的权利" to "你可以查阅、复制、更正、删除个人信息，撤回授权或注销账号。入口在「我的 › 隐私与授权」；撤回后阻断依赖该授权的后续处理，独立功能仍可用。",
    "九、未成年人保护" to "不满 14 周岁的未成年人需监护人同意后使用；监护人可代为管理、查阅与撤回授权，并可申请删除。",
    "十、安全措施" to "全链路 HTTPS 传输、令牌鉴权、最小权限、访问留痕、按目的逐项授权；健康数据不做公开展示，不做与健康无关的画像贩卖。",
    "十一、更新与联系" to "政策更新将在应用内提示，重大变更重新征得同意；对处理规则有疑问，可通过「我的 › 帮助与客服」联系我们。$EFFECTIVE",
)

@Composable
fun LegalScreen() {
    // remember keeps the chosen tab across recompositions only; it is not rememberSaveable, so the
    // key returns to "agreement" after a configuration change.
    var state by remember { mutableStateOf("agreement") }
    // Any key other than "agreement" selects the privacy list; the same test is repeated for
    // webUrl and the card title, so adding a tab means changing all three.
    val items = if (state == "agreement") USER_AGREEMENT else PRIVACY_POLICY
    // Read during composition so that the click lambda below can start an activity.
    val context = LocalContext.current
    // 按当前标签选择在浏览器中打开的网页版地址
    val webUrl = if (state == "agreement") WEB_TERMS else WEB_PRIVACY

    FsScaffold(title = { Text("协议与隐私") }, subtitle = { Text(EFFECTIVE) }, scrollable = false) {
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(FsTheme.space.md),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // The tabs get key and label pairs, and the callback writes the picked key into state,
            // which recomposes and reselects items, webUrl and the title.
            FsSegmentedTabs(
                listOf("agreement" to "用户协议", "privacy" to "隐私政策"),
                state, { state = it })
            Spacer(Modifier.height(FsTheme.space.sm))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top
            ) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the composition's
                // context is not an Activity.
                FsButtonGhost(text = "在浏览器打开网页版", onClick = {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                })
            }
            Spacer(Modifier.height(FsTheme.space.xs))
            FsSectionCard(title = if (state == "agreement") "用户协议" else "隐私政策") {
                Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                    // Each pair is split into heading t and body; spacedBy puts the same gap
                    // between every Text, both within a section and between sections.
                    for ((t, body) in items) {
                        Text(t, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                        // Bodies use 65% ink alpha, while the footer below uses 45%, so the footer
                        // reads as the faintest text.
                        Text(body, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.65f))
                    }
                }
            }
            Spacer(Modifier.height(FsTheme.space.sm))
            Text(
                "运营主体、资质与联系方式见「我的 › 机构与资质公示」。如本页与官网公布版本不一致，以更新日期较晚者为准。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(.45f),
                modifier = Modifier.padding(horizontal = 4.dp)
            )
            // The fixed bottom space keeps the footer clear of the screen edge when scrolled to
            // the end.
            Spacer(Modifier.height(24.dp))
        }
    }
}
