/*
 * Holds a fixed set of product-detail values and callbacks so a Composer-driven caller can later
 * render them through mallProductDetailPage. Each invoke passes the same captured values and adds
 * only the Composer and the call-time Int.
 */
package com.vellenex.app.ui.mall

import androidx.compose.runtime.Composer
import com.vellenex.app.data.mock.MallProduct

internal class MallProductDetailLambda0(
    private val `$product`: MallProduct,
    private val `$title`: String,
    private val `$selected`: Set<String>,
    private val `$onBuy`: () -> Unit,
    private val `$onAddToCart`: () -> Unit,
    private val `$onSelect`: (String) -> Unit,
    private val `$onFit`: (String) -> Unit,
    private val `$onShare`: () -> Unit,
    private val `$onFavorite`: () -> Unit,
    private val `$onNav`: (String) -> Unit,
    private val `$$changed`: Int,
) : Function2<Composer?, Int?, Unit> {
  public override fun invoke(p0: Composer?, p1: Int?) {
    // A null call-time Int is replaced by 0 before it is passed as changedInstance, so the page
    // function never receives null there.
    mallProductDetailPage(
        product = `$product`,
        title = `$title`,
        selected = `$selected`,
        onBuy = `$onBuy`,
        onAddToCart = `$onAddToCart`,
        onSelect = `$onSelect`,
        onFit = `$onFit`,
        onShare = `$onShare`,
        onFavorite = `$onFavorite`,
        onNav = `$onNav`,
        dailyLimit = `$$changed`,
        composer = p0,
        changedInstance = p1 ?: 0,
    )
  }
}
