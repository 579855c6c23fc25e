/*
 * Keeps one composable lambda that draws the shared navigation chrome for the "app/addresses"
 * route, so callers reuse a single stable instance.
 */
package com.vellenex.app.ui.address

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

@Suppress("FunctionName", "ktlint:standard:function-naming")
internal object ComposableSingletonsAddressBookScreenKt {
    /** 地址簿页的顶部导航栏，第二个参数取默认值。 */
    val addressBookChrome: @Composable () -> Unit = {
        FsNavChrome(
            route = "app/addresses",
            title = "收货地址",
        )
    }
}
