/*
 * Holds five caption lambdas for the herb tab sections, each a `ColumnScope` slot drawing one
 * `Text` at 0.65 ink alpha in the smallest caption style. Each caption states a limit on what a
 * section offers or claims.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$A70HerbTabSectionsKt` {
    /**
     * Empty state for the current filter: the archive writes no prescriptions, so users must book
     * a follow-up visit to get one.
     */
    internal val `lambda$-1552789645`: @Composable ColumnScope.() -> Unit = {
        Text(
            "当前筛选下没有饮片。档案页不生成处方；如要用药请先去复诊开方。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }

    /**
     * Defines authentic sourcing as five kinds of evidence (region, variety, harvest/processing,
     * batch tests, supplier), not an efficacy claim.
     */
    internal val `lambda$1573892248`: @Composable ColumnScope.() -> Unit = {
        Text(
            "道地是产区、品种、采收/加工、批次检测与供应主体五项证据，不是疗效形容词。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }

    /**
     * Limits the list to catalogued food-and-medicine items, treated as ordinary food with no
     * treatment or blood-sugar claims.
     */
    internal val `lambda$315413351`: @Composable ColumnScope.() -> Unit = {
        Text(
            "仅目录内药食同源品种；按普通食品管理，不宣称治疗、降糖等功效。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }

    /**
     * Sampling, test items, timing, price and partner clinics follow what the clinic publishes;
     * imported reports carry source and quality labels.
     */
    internal val `lambda$-48427742`: @Composable ColumnScope.() -> Unit = {
        Text(
            "采样方式、项目、出报告时间、价格与合作机构以医疗机构公示为准；报告进入观察 > 数据时标注来源与质量。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }

    /**
     * Batch tests, personal tests and supplements are not interchangeable, and one result must not
     * drive a purchase suggestion.
     */
    internal val `lambda$-1628010678`: @Composable ColumnScope.() -> Unit = {
        Text(
            "批次检测、人体检测、补充剂三类数据来源与用途不同，不能互相替代，也不得凭单次结果直接导购。",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs
        )
    }
}
