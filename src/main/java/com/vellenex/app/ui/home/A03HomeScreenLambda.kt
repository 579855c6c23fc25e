/*
 * Holds the home screen's content values in a two-argument function object that takes a Composer
 * and a change mask. Each invoke passes every held value, unchanged, to a03HomeScreenContent,
 * along with the composer and change flags it receives.
 */
package com.vellenex.app.ui.home

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import com.vellenex.app.domain.theory.TheoryEngine

internal class A03HomeScreenLambda(
    private val snapshot: TheoryEngine.TheorySnapshot,
    private val verdict: String,
    private val headline: String,
    private val confidence: String,
    private val sentence: String,
    private val currentId: State<String>,
    private val taskState: State<Any?>,
    private val onToast: (String) -> Unit,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // The argument order must match a03HomeScreenContent's parameters, because several of them
        // are plain Strings and a swap would still compile.
        a03HomeScreenContent(snapshot, verdict, headline, confidence, sentence, currentId, taskState,
            onToast, composer, changed)
    }
}
