/*
 * Bundles every journey collection into one read-only snapshot held as a data class, where
 * equality compares all lists and the seeded flag.
 */
package com.vellenex.app.data.journey

import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task

/**
 * All fourteen lists default to empty and seeded defaults to false, so JourneyState() is an empty,
 * unseeded state; changes go through copy, which replaces only the named lists and passes the
 * other list references through unchanged.
 */
data class JourneyState(
    val goals: List<GoalSelection> = emptyList(),
    val onboarding: List<OnboardingRecord> = emptyList(),
    val evidence: List<EvidenceItem> = emptyList(),
    val cases: List<JourneyCase> = emptyList(),
    val orders: List<JourneyOrder> = emptyList(),
    val subOrders: List<SubOrder> = emptyList(),
    val instances: List<PackageInstance> = emptyList(),
    val entitlements: List<Entitlement> = emptyList(),
    val tasks: List<Task> = emptyList(),
    val executions: List<TaskExecution> = emptyList(),
    val reviewIntents: List<ReviewIntent> = emptyList(),
    val knowledgeReads: List<KnowledgeRead> = emptyList(),
    val planChanges: List<PlanChange> = emptyList(),
    val acceptances: List<PlanAcceptance> = emptyList(),
    val seeded: Boolean = false,
)
