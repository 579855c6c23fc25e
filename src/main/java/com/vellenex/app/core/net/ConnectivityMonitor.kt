/*
 * Mirrors the reachability of the OS default network into a Boolean StateFlow, which starts at
 * true until init reads the current active network. init registers one default-network callback.
 * Availability and loss re-query the active network, while capability changes take the VALIDATED
 * flag of the reported network. The registered flag makes later init calls no-ops once a callback
 * is in place.
 */
package com.vellenex.app.core.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 把 OS 默认网络事件镜像为布尔 online 的 StateFlow.
 *
 * 只跟踪布尔 online;初值为 true,init 后按当前网络状态刷新.
 */
object ConnectivityMonitor {
    private val _online = MutableStateFlow(true)
    val online: StateFlow<Boolean> = _online.asStateFlow()
    private var registered = false

    fun init(context: Context) {
        if (registered) return
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return

        // Seeds the value before registering, so collectors do not keep the optimistic default
        // until the first callback fires.
        _online.value = hasNetwork(cm)

        try {
            // 只跟踪默认网络;可用/丢失时重新读取当前活动网络的能力.
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    _online.value = hasNetwork(cm)
                }

                override fun onLost(network: Network) {
                    _online.value = hasNetwork(cm)
                }

                // Unlike onAvailable and onLost, this reads only VALIDATED on the network it is
                // given and ignores INTERNET.
                override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                    // 以 NET_CAPABILITY_VALIDATED 判 online,避免在
                    // captive portal / Wi-Fi 探测未通过时误判为在线.
                    _online.value = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                }
            })
            registered = true
        } catch (e: Throwable) {
            // 注册失败 → registered 保持 false,下次 init 再试.
        }

    }

    // ── helpers ────────────────────────────────────────────────────

    // 以 NET_CAPABILITY_VALIDATED 判真:连上 Wi-Fi 但 captive portal /
    // 蜂窝驻网无真实上网 = 离线.
    private fun hasNetwork(cm: ConnectivityManager): Boolean {
        // A throwing query becomes null, and a null active network gives null capabilities; either
        // way hasNetwork reports offline.
        val caps = try {
            cm.getNetworkCapabilities(cm.activeNetwork)
        } catch (e: Throwable) {
            null
        }
        return caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

}
