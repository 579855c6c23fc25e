/*
 * Wraps the arguments for mallProductDetailSection in a function object of the column-content
 * shape (ColumnScope, Composer, Int), so the section can be drawn inside a Column later. The two
 * MutableState fields are shared by reference, so writes made inside the section reach whoever
 * created them and recompose their readers.
 */
package com.vellenex.app.ui.mall

import android.content.SharedPreferences
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.vellenex.app.data.content.ProductProfile
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.model.WuMethod

internal class MallProductDetailLambda2(
    private val `$product`: MallProduct,
    private val `$realProduct`: FitInfo?,
    private val `$bootGated`: Boolean,
    private val `$profile`: ProductProfile?,
    private val `$prefs`: SharedPreferences,
    private val `$selectedSnap`: MutableState<String?>,
    private val `$expandedField`: MutableState<Boolean>,
    private val `$onOpen`: (String?) -> Unit,
    private val `$realMethod`: WuMethod?,
    private val `$onCart`: () -> Unit,
    private val `$onBuy`: () -> Unit,
    private val `$onShare`: () -> Unit,
    private val `$onFavorite`: () -> Unit,
    private val `$onReport`: () -> Unit,
    private val `$onClose`: () -> Unit,
) : Function3<ColumnScope?, Composer?, Int?, Unit> {
  public override fun invoke(
    p0: ColumnScope?,
    p1: Composer?,
    p2: Int?,
  ) {
    // The ColumnScope receiver goes in as `$this$Column`, and a null Int becomes 0 for changed.
    // realProduct, profile and realMethod may be null and are passed on unchanged.
    mallProductDetailSection(
        product = `$product`,
        realProduct = `$realProduct`,
        bootGated = `$bootGated`,
        profile = `$profile`,
        prefs = `$prefs`,
        selectedSnap = `$selectedSnap`,
        expandedField = `$expandedField`,
        onOpen = `$onOpen`,
        realMethod = `$realMethod`,
        onCart = `$onCart`,
        onBuy = `$onBuy`,
        onShare = `$onShare`,
        onFavorite = `$onFavorite`,
        onReport = `$onReport`,
        onClose = `$onClose`,
        `$this$Column` = p0,
        composer = p1,
        changed = p2 ?: 0,
    )
  }
}
