/*
 * Holds four composable lambdas, each created once through composableLambdaInstance under its own
 * integer key, so the formula library screen can hand the same instances to Compose on every
 * recomposition. Every lambda follows one pattern: it runs its body unless the composer is
 * skipping and the masked bits of i match the skip value, and otherwise it calls skipToGroupEnd.
 * While a trace is active, the body is bracketed by traceEventStart and traceEventEnd. Two lambdas
 * take (Composer, Int), and the other two also receive a ColumnScope that they do not read. All
 * colours and text styles are looked up from FsTheme at composition time, so theme changes are
 * picked up.
 */
package com.vellenex.app.ui.formulas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

// Stable composable lambdas shared by the formula library screen.
internal object `ComposableSingletons$A71FormulaLibraryScreenKt` {
    // Top navigation chrome.
    internal val `lambda$1963650113`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1963650113,
        false
    ) { composer: Composer, i: Int ->
        if ((i and 0x3) != 2 || !composer.skipping) {
            // The start and end checks are separate, so if tracing is toggled mid-body the events
            // may not pair up. Both depend only on isTraceInProgress.
            if (isTraceInProgress()) {
                traceEventStart(
                    1963650113, i, -1,
                    "com.vellenex.app.ui.formulas.ComposableSingletons\$A71FormulaLibraryScreenKt.lambda\$1963650113.<anonymous> (A71FormulaLibraryScreen.kt:98)"
                )
            }
            // Renders the shared navigation chrome with the route "app/formulas" and the screen
            // title string. The trailing integers are passed through unchanged.
            FsNavChrome("app/formulas", null, "中医经验调理方", composer, 390, 2)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the group's previously emitted UI instead of re-running the body.
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    // Hero card content: caption, title and scope line.
    internal val `lambda$-324724722`: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(
        -324724722,
        false
    ) { columnScope: ColumnScope, composer: Composer, i: Int ->
        if ((i and 0x11) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -324724722, i, -1,
                    "com.vellenex.app.ui.formulas.ComposableSingletons\$A71FormulaLibraryScreenKt.lambda\$-324724722.<anonymous> (A71FormulaLibraryScreen.kt:102)"
                )
            }
            // The style is read from FsTheme.type on every run of the body rather than cached in
            // the singleton.
            val captionXs = FsTheme.type.captionXs
            // The three texts form a hierarchy on the brand background: a caption at 0.62 alpha of
            // onBrandText, a bold title at full onBrandText, then a scope line at 0.72 alpha.
            Text(
                "经验调理方", null,
                FsTheme.getColors(composer, 6).onBrandText.copy(alpha = 0.62f), 0L, null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, captionXs, composer, 6, 0, 65530
            )
            // copy() builds a new style with bold weight and leaves the theme's displaySm
            // untouched.
            val style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold)
            Text(
                "调理方库 · 不可购", null,
                FsTheme.getColors(composer, 6).onBrandText, 0L, null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, style, composer, 6, 0, 65530
            )
            val captionXs1 = FsTheme.type.captionXs
            Text(
                "档案参考 · 不进购物车；食疗 / 外治 / 起居 / 穴位保健 · 仅已审核发布", null,
                FsTheme.getColors(composer, 6).onBrandText.copy(alpha = 0.72f), 0L, null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, captionXs1, composer, 6, 0, 65530
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<ColumnScope, Composer, Int, Unit>

    // "外治方" status chip.
    internal val `lambda$-1935334136`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1935334136,
        false
    ) { composer: Composer, i: Int ->
        if ((i and 0x3) != 2 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1935334136, i, -1,
                    "com.vellenex.app.ui.formulas.ComposableSingletons\$A71FormulaLibraryScreenKt.lambda\$-1935334136.<anonymous> (A71FormulaLibraryScreen.kt:128)"
                )
            }
            // A fixed chip using the Jade tone. Since its label and tone are constants, the same
            // lambda instance can be reused for every item that shows it.
            FsStatusChip("外治方", FsTone.Jade, null, composer, 54, 4)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    // Empty-state hint when no published formula matches the filters.
    internal val `lambda$-936352189`: Function3<ColumnScope, Composer, Int, Unit> = composableLambdaInstance(
        -936352189,
        false
    ) { columnScope: ColumnScope, composer: Composer, i: Int ->
        if ((i and 0x11) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -936352189, i, -1,
                    "com.vellenex.app.ui.formulas.ComposableSingletons\$A71FormulaLibraryScreenKt.lambda\$-936352189.<anonymous> (A71FormulaLibraryScreen.kt:180)"
                )
            }
            val captionXs = FsTheme.type.captionXs
            // Unlike the hero texts, this hint uses the ink colour at 0.65 alpha from inkA, so it
            // reads on the normal surface rather than the brand background.
            Text(
                "当前分类与证据等级下没有已发布调理方；可切换分类或证据等级。", null,
                FsTheme.getColors(composer, 6).inkA(0.65f), 0L, null, null, null, 0L, null, null,
                0L, 0, false, 0, 0, null, captionXs, composer, 6, 0, 65530
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function3<ColumnScope, Composer, Int, Unit>
}
