/*
 * Packages captured search data as a Function3 that fills a column scope later: the constructor
 * keeps the query, ten result lists, a mutable state and a click callback. When invoked, it passes
 * all of them, then the receiver, composer and change flags, to globalSearchResultsContent.
 * Nothing is computed here, so the argument order must match that function's parameters.
 */
package com.vellenex.app.ui.search

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function3

/**
 * 全局搜索结果列的内容：持有捕获的搜索词、各组结果、状态与回调，调用时转交 [globalSearchResultsContent]。
 */
@Suppress("ktlint:standard:function-naming")
internal class GlobalSearchScreenLambda9(
    private val query: String,
    private val firstResults: List<Any?>,
    private val secondResults: List<Any?>,
    private val thirdResults: List<Any?>,
    private val fourthResults: List<Any?>,
    private val fifthResults: List<Any?>,
    private val sixthResults: List<Any?>,
    private val seventhResults: List<Any?>,
    private val eighthResults: List<Any?>,
    private val ninthResults: List<Any?>,
    private val tenthResults: List<Any?>,
    private val state: MutableState<Any?>,
    private val onResultClick: (Any?) -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * The backticked names are ordinary parameters, and $changed is forwarded untouched, so this
     * class adds no change tracking of its own.
     */
    override fun invoke(
        `$receiver`: ColumnScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // Captured values come first and the three invoke arguments last; swapping two of the
        // same-typed lists would still compile but show results under the wrong group.
        globalSearchResultsContent(
            query,
            firstResults,
            secondResults,
            thirdResults,
            fourthResults,
            fifthResults,
            sixthResults,
            seventhResults,
            eighthResults,
            ninthResults,
            tenthResults,
            state,
            onResultClick,
            `$receiver`,
            `$composer`,
            `$changed`,
        )
    }
}
