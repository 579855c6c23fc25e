/*
 * Passes FsNavChrome a fixed title and the about route pattern with its literal {tab} placeholder.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

internal val disclosureScreenLambda: @Composable () -> Unit = {
    run {
      FsNavChrome(
        route = "app/about?tab={tab}",
        title = "机构公示",
      )
    }
  }
