/*
 * Counts server token rejections in a state flow and turns each unhandled increase into one
 * redirect to the login page. The caller keeps the last handled count, so several signals between
 * checks collapse into one redirect.
 */
package com.vellenex.app

import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 登录失效计数：服务端拒绝当前 token（HTTP 401 / UNAUTHORIZED）时由网络层 [signal]，
 * MainActivity 观察 [count] 并交给 [handleAuthInvalidation]。
 */
object AuthInvalidation {
    private val _count = MutableStateFlow(0)
    val count: StateFlow<Int> = _count.asStateFlow()

    fun signal() { _count.value += 1 }
}

/**
 * [authInvalidation] 递增且尚未处理时记为已处理；当前页不属于公开路由时才提示并回登录页。
 */
suspend fun handleAuthInvalidation(
    route: String,
    activity: MainActivity,
    nav: NavHostController,
    authInvalidation: State<Int>,
    handledAuthInvalidation: MutableState<Int>
) {
    if (authInvalidation.value <= handledAuthInvalidation.value) return
    // Marked as handled before the route check, so a rejection seen on a public route is not
    // replayed after leaving it.
    handledAuthInvalidation.value = authInvalidation.value
    if (route in PUBLIC_ROUTES) return
    Toast.makeText(activity, "登录状态已失效，请重新登录后继续", Toast.LENGTH_LONG).show()
    nav.navigate("app/login") {
        // Clears the back stack above the start destination so back does not return to the
        // rejected page.
        popUpTo(nav.graph.startDestinationId) { inclusive = false }
        launchSingleTop = true
    }
}
