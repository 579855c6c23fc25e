package com.vellenex.app.ui.address

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

// Top bar slot for the address book screen.
internal val addressBookTopBar: @Composable () -> Unit = {
    FsNavChrome(
        "app/addresses",
        title = "收货地址",
    )
}
