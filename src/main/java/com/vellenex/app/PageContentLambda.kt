/*
 * Function object that serves as composable content: it holds a page, a nav controller, a context
 * and three strings, and on invoke passes them to screenContent along with the Composer and Int it
 * receives, unchanged.
 */
package com.vellenex.app

import androidx.compose.runtime.Composer
import androidx.navigation.NavHostController
import com.vellenex.app.core.nav.AppPage
import android.content.Context

private class PageContentLambda(
    private val page: AppPage,
    private val controller: NavHostController,
    private val stringArg1: String,
    private val stringArg2: String,
    private val context: Context,
    private val stringArg3: String,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        screenContent(
            page,
            controller,
            stringArg1,
            stringArg2,
            context,
            stringArg3,
            p1,
            p2,
        )
    }
}
