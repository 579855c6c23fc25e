package com.vellenex.app.data.journey

import com.vellenex.app.api.EntitlementDto
import com.vellenex.app.api.JourneyOrderDto
import com.vellenex.app.api.JourneyStateDto
import com.vellenex.app.api.OrderSubOrderDto
import com.vellenex.app.api.PlanAcceptanceDto
import com.vellenex.app.api.PlanExecutionDto
import com.vellenex.app.api.PlanInstanceDto
import com.vellenex.app.api.PlanTaskDto

object JourneyStore {

    /**
     * Accessed only through the synchronized shouldRestore.
     */
    private val restoredOwners = mutableSetOf<String>()

    private suspend fun readProjection(dao: JourneyDao, ownerKey: String, subjectId: String): JourneyStateDto =
        JourneyStateDto(
            ownerSubject = subjectId,
            orders = projectionItems(dao, ownerKey, "orders", JourneyOrderDto::class.java),
            subOrders = projectionItems(dao, ownerKey, "sub_orders", OrderSubOrderDto::class.java),
            entitlements = projectionItems(dao, ownerKey, "entitlements", EntitlementDto::class.java),
            planInstances = projectionItems(dao, ownerKey, "instances", PlanInstanceDto::class.java),
            planAcceptances = projectionItems(dao, ownerKey, "acceptances", PlanAcceptanceDto::class.java),
            planTasks = projectionItems(dao, ownerKey, "tasks", PlanTaskDto::class.java),
            planExecutions = projectionItems(dao, ownerKey, "executions", PlanExecutionDto::class.java),
        )

    // Each owner is restored from the cache at most once.
    @Synchronized
    private fun shouldRestore(ownerKey: String): Boolean = restoredOwners.add(ownerKey)

    private suspend fun restoreCachedProjection(
        dao: JourneyDao,
        accountId: String,
        subjectId: String,
        ownerKey: String,
        generation: Long,
    ) {
        // The owner is marked before any check, so a missing sync row or stale generation still
        // uses up its one restore.
        if (!shouldRestore(ownerKey)) return
        val sync = dao.syncState(ownerKey) ?: return
        // A negative revision skips the cache read.
        if (sync.revision < 0 || !generationIsCurrent(generation, accountId)) return
        val cachedState = readProjection(dao, ownerKey, subjectId)
        // The read above suspends, so the generation is checked again; a cached state read for an
        // account that changed meanwhile is dropped, not applied.
        if (generationIsCurrent(generation, accountId)) {
            applyServerProjection(cachedState, subjectId)
        }
    }

}
