/*
 * Holds the app-wide mock state, the panel visibility and a theory-navigation flag as StateFlows
 * that screens observe. flags turns the current FsMockState into ScaffoldFlags for a page
 * skeleton. The panel flag and script edits persist through an attached DemoPrefs. Before
 * attachPrefs runs, saves are dropped and script reads return the fallback.
 */
package com.vellenex.app.core.demo

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// 全局演示状态 · 任意屏可读/写。
object DemoState {
    /**
     * Sets the order that cycleState steps through, covering all eight FsMockState values.
     */
    private val cycle = listOf(
        FsMockState.Ok, FsMockState.Loading, FsMockState.Empty, FsMockState.Partial,
        FsMockState.Offline, FsMockState.Error, FsMockState.PermissionDenied, FsMockState.Stale,
    )
    private val _state = MutableStateFlow(FsMockState.Ok)
    val state = _state.asStateFlow()
    private val _panelOpen = MutableStateFlow(false)
    val panelOpen = _panelOpen.asStateFlow()
    private val _theoryNav = MutableStateFlow(false)
    val theoryNav = _theoryNav.asStateFlow()

    private var prefs: DemoPrefs? = null
    /**
     * Reads the stored panel flag at once and overwrites any value set before attachment.
     */
    fun attachPrefs(store: DemoPrefs) { prefs = store; _panelOpen.value = store.loadPanelOpen() }

    /**
     * Wraps at the end: Stale sits at index 7, and (7+1) % 8 = 0 returns to Ok.
     */
    fun cycleState() { _state.value = cycle[(cycle.indexOf(_state.value) + 1) % cycle.size] }
    fun setState(s: FsMockState) { _state.value = s }
    fun setPanelOpen(open: Boolean) { _panelOpen.value = open; prefs?.savePanelOpen(open) }
    fun setTheoryNav(v: Boolean) { _theoryNav.value = v }
    fun toggleTheoryNav() { _theoryNav.value = !_theoryNav.value }

    // 主持人稿覆盖：本地编辑优先，否则用 fallback；空白文本清除编辑
    fun scriptText(track: String, index: Int, fallback: String): String =
        prefs?.loadScript("${track}_$index") ?: fallback

    /**
     * Keys join track and index with an underscore, so track "a" with index 2 gives "a_2".
     */
    fun setScriptText(track: String, index: Int, text: String) {
        prefs?.saveScript("${track}_$index", if (text.isBlank()) null else text)
    }

    fun resetScripts(track: String, count: Int) {
        // Clears only indices 0 to count-1, and edits at higher indices remain.
        repeat(count) { prefs?.saveScript("${track}_$it", null) }
    }

    // 8 态 mock 状态 → 页面骨架旗标。
    fun flags(
        emptyTitle: String = "本页当前没有可展示内容",
        emptyHint: String? = null,
    ): ScaffoldFlags = when (_state.value) {
        FsMockState.Ok -> ScaffoldFlags()
        FsMockState.Loading -> ScaffoldFlags(loading = true)
        // Only the Empty state uses the caller's title and hint.
        FsMockState.Empty -> ScaffoldFlags(emptyTitle = emptyTitle, emptyHint = emptyHint)
        FsMockState.Partial -> ScaffoldFlags(partial = "部分数据暂不可用，已展示可获取的部分")
        FsMockState.Offline -> ScaffoldFlags(error = "网络连接不可用，已展示本地缓存")
        FsMockState.Error -> ScaffoldFlags(error = "服务暂时不可用，请稍后重试")
        FsMockState.PermissionDenied -> ScaffoldFlags(
            permissionDenied = "暂无权限查看该主体此项数据，可由本人发起授权",
        )
        FsMockState.Stale -> ScaffoldFlags(stale = "结论基于旧版本，待重审")
    }
}
