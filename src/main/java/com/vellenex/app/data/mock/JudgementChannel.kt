/*
 * Two judgement channels; each constant carries a fixed display label string.
 */
package com.vellenex.app.data.mock

enum class JudgementChannel(val label: String) { Candidate("候选运行（测试）"), Production("生产运行") }
