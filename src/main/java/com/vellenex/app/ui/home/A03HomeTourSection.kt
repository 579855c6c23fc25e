/*
 * Draws the home hero card. It picks an action label and a route from the verdict, then hands the
 * snapshot, texts, pathway metrics and recent points to SteadyHero. Taps are reported through
 * onNavigate as route strings.
 */
package com.vellenex.app.ui.home

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.data.journey.pathwayMetrics
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.theory.TheoryEngine

@Composable
fun A03HomeTourSection(
    snapshot: TheoryEngine.TheorySnapshot,
    verdict: String,
    headline: String,
    confidence: String,
    sentence: String,
    pointsFor: (String) -> List<SampleEntity>,
    onNavigate: (String) -> Unit,
) {
    FsHeroCard {
        // This block and the route block below must stay in step. Any verdict not listed falls
        // through to the tasks label and route.
        val actionLabel = when (verdict) {
            "需关注" -> "先就医评估"
            "待补证" -> "补齐资料"
            else -> "看今日处方笺"
        }
        val route = when (verdict) {
            "需关注" -> "app/referral"
            "待补证" -> "app/onboarding"
            else -> "app/tasks"
        }
        SteadyHero(
            snapshot = snapshot,
            headline = headline,
            confidence = confidence,
            pathway = pathwayMetrics(snapshot.pathwayId),
            pointsFor = { code, n -> pointsFor(code).takeLast(n) },
            sentence = sentence,
            onOpenTransparency = { onNavigate("app/transparency") },
            showAction = confidence != "低",
            actionLabel = actionLabel,
            onAction = { onNavigate(route) },
        )
    }
}
