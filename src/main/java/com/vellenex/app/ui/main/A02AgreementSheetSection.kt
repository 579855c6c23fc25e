/*
 * Shows the user agreement in a bottom sheet whose body is a fixed list of six heading and body
 * text pairs, each drawn as a bold heading over a faded caption, followed by a full-width close
 * button. The caller owns visibility, and the same onClose is passed to both the sheet and the
 * button.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost

/** 用户协议弹窗。 */
@Composable
fun A02AgreementSheetSection(visible: Boolean, onClose: () -> Unit) {
    FsBottomSheet(visible = visible, onClose = onClose, title = "用户协议") {
        Column(
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // The pairs are built inline on each recomposition and shown in list order, each split
            // into heading h and body b.
            listOf(
                "服务范围" to "提供健康数据记录、生活方式支持与医疗资源协助；互联网诊疗仅适用于复诊，诊疗由合作机构与持证医师提供。",
                "账号与安全" to "手机号用于登录与安全验证；请妥善保管验证码与密码，异地登录可能要求二次验证。",
                "付费与退款" to "套餐与商品价格以下单页为准；当前支付渠道暂未开通，示例下单不构成真实交易。",
                "健康与医疗边界" to "设备数据可能为「按设备推算」，仅供趋势参考，不构成诊断；出现就医提醒请及时就医。",
                "隐私与授权" to "按处理目的逐项授权，可随时撤回；撤回阻断后续依赖处理，不影响独立功能。",
                "协议更新" to "协议变更将在应用内提示；完整文本可在「我的 › 用户协议与隐私政策」随时查阅。生效日期 2026-11-13 · 版本 v1.0。",
            ).forEach { (h, b) ->
                Column(horizontalAlignment = Alignment.Start) {
                    Text(h, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                    // Ink at 0.65 alpha sets the body apart from its heading.
                    Text(b, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
            }
            // This sits after the loop, so it stays below the last section.
            FsButtonGhost(text = "关闭", onClick = onClose, modifier = Modifier.fillMaxWidth())
        }
    }
}
