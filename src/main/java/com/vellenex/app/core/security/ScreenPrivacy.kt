package com.vellenex.app.core.security

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

// 截屏保护:敏感屏 FLAG_SECURE → 后台任务切换器遮罩 + 拒录屏/截屏,
// 防健康画面经录屏/投屏泄露;离开敏感屏即清.
//
// 敏感路由前缀:路由等于前缀,或以 "前缀/"、"前缀?" 开头即算敏感.
private val SENSITIVE_ROUTE_PREFIXES = listOf(
    "app/clinical",
    "app/records",             // 就诊记录
    "app/referral",            // 转诊
    "app/report",
    "app/health/hospital-report", // 医院报告
    "app/health/lab-vision",   // 化验单识别
    "app/exam-conclusion",     // 检查结论
    "app/chronic",             // 慢病
    "app/ai-judgement",
    "app/metric",              // 指标详情
    "app/ecg/archive",         // 心电档案
    "app/micro-check/report",  // 微检报告
    "app/osas",                // OSAS 睡眠呼吸
    "app/women",               // 女性健康
    "app/sleep-detail",        // 睡眠详情
)

fun isSensitiveRoute(route: String?): Boolean {
    if (route.isNullOrBlank()) return false
    // The "/" and "?" suffixes keep prefixes from matching sibling routes. "app/report" matches
    // "app/report/5" and "app/report?id=1" but not "app/reports".
    return SENSITIVE_ROUTE_PREFIXES.any { route == it || route.startsWith("$it/") || route.startsWith("$it?") }
}

/**
 * 当 [route] 是敏感内容屏时给 Activity 窗口加 FLAG_SECURE.
 * 非敏感路由清除标志.离开 composable(换路由/出组合)→ dispose 清标志.
 */
@Composable
fun SecureScreen(route: String?) {
    // Without an Activity context there is no window, so no flag is set or cleared.
    val activity = LocalContext.current as? Activity ?: return
    val secure = isSensitiveRoute(route)
    // Keyed on secure, so moving between sensitive and non-sensitive routes reruns the effect. The
    // previous onDispose clears the flag before the new state is applied.
    DisposableEffect(activity, secure) {
        val window = activity.window
        if (secure) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onDispose { window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
    }
}
