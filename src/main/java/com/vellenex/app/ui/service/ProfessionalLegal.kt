/*
 * Holds the legal disclaimer text and two composables that show fixed text. Disclaimer renders the
 * disclaimer centred and full width with page padding. HealthClaimFilterCard only displays a
 * description, and no filtering is done here.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/** 专业体系页的法律声明文案。 */
internal object FsLegal {
    /**
     * Both literals are joined at compile time, which is why const val accepts the concatenation.
     */
    const val DISCLAIMER_BRIEF =
        "本平台提供健康管理与信息服务，不提供医疗诊断与治疗；涉及诊断、处方与用药的决定由具备资质的医师、药师作出。" +
            "页面中的理论框架与示例仅用于解释与追溯，不构成疗效承诺。"
}

/** 页脚免责声明：居中小字。 */
@Composable
internal fun Disclaimer() {
    Text(
        FsLegal.DISCLAIMER_BRIEF,
        modifier = Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.pageH, vertical = 8.dp),
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
        textAlign = TextAlign.Center,
    )
}

/** 健康声称过滤：对外文案与 AI 回复都先过滤，不出现诊断、疗效与治愈类表述。 */
@Composable
internal fun HealthClaimFilterCard() {
    Text(
        "健康声称过滤：对外文案、推荐理由与 AI 回复先经过滤，不出现诊断结论、疗效承诺或「治愈」类表述；命中即改写或拦截，并留存记录。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.65f),
    )
}
