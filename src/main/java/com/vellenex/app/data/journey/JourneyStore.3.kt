package com.vellenex.app.data.journey

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.VellenexApi
import kotlinx.coroutines.flow.MutableStateFlow

object JourneyStore {
    @Volatile
    private var journeyDao: JourneyDao? = null

    @Volatile
    private var serverApi: VellenexApi? = null

    private val _lastSyncAtMillis = MutableStateFlow(0L)

    /**
     * Fetches cursor-based journey pages and applies the latest stable projection.
     * Returns false when no API is set, the subject is blank, a request fails or the sync is superseded.
     */
    suspend fun syncFromServer(subjectId: String): Boolean {
        val api = serverApi ?: return false
        if (subjectId.isBlank()) return false
        val initialAccountId = currentAccountId()
        val key = ownerKey(initialAccountId, subjectId)

        val generation = nextSyncGeneration()
        val dao = journeyDao
        // Without a DAO, one unpaged response is applied directly and nothing is persisted.
        if (dao == null) {
            val dto = try {
                ApiClient.unwrap(api.journeyState(subjectId))
            } catch (_: Throwable) {
                null
            } ?: return false
            if (dto.subjectId != subjectId || !generationIsCurrent(generation, initialAccountId)) return false
            applyServerProjection(dto, subjectId)
            _lastSyncAtMillis.value = System.currentTimeMillis()
            return true
        }

        restoreCachedProjection(dao, initialAccountId, subjectId, key, generation)
        val existing = dao.syncState(key)
        // Without a stored sync state, any projection rows left for this owner are discarded.
        if (existing == null) dao.deleteProjections(key)
        // With no stored state, paging starts from cursor "0".
        var cursor = existing?.cursor ?: "0"

        // The generation is rechecked after every suspension point, so a superseded sync or an
        // account switch stops without applying its result.
        while (generationIsCurrent(generation, initialAccountId)) {
            val dto = try {
                ApiClient.unwrap(api.journeyState(subjectId, cursor, 200))
            } catch (_: Throwable) {
                return false
            }
            if (dto.subjectId != subjectId || !generationIsCurrent(generation, initialAccountId)) return false
            // A recovered page means the stored rows no longer continue from the cursor, so they
            // are cleared before this page is written.
            if (dto.sync.recovered) dao.deleteProjections(key)
            val updatedAt = System.currentTimeMillis()
            // A final page stores its own cursor; earlier pages store the cursor to continue from.
            val persistedCursor = if (dto.sync.complete) dto.sync.cursor else dto.sync.nextCursor
            // Only a final page records the sibling revision; earlier pages store -1.
            val persistedSiblingRevision = if (dto.sync.complete) dto.sync.revision else -1L
            val sync = JourneySyncStateEntity(
                ownerKey = key,
                accountId = initialAccountId,
                subjectId = subjectId,
                cursor = persistedCursor,
                siblingRevision = persistedSiblingRevision,
                updatedAtMillis = updatedAt
            )
            dao.applySyncPage(
                state = sync,
                rows = pageRows(dto, key, initialAccountId, subjectId),
                deletedByType = deletedMap(dto)
            )
            // This page stays stored even if the sync is superseded here, and the next sync
            // resumes from its cursor.
            if (!generationIsCurrent(generation, initialAccountId)) return false
            if (dto.sync.complete) break
            // An incomplete page without a next cursor ends the sync as failed.
            cursor = dto.sync.nextCursor ?: return false
        }

        if (!generationIsCurrent(generation, initialAccountId)) return false
        // The projection is read back from storage, not taken from the last page.
        val completedState = readProjection(dao, key, subjectId)
        applyServerProjection(completedState, subjectId)
        if (!generationIsCurrent(generation, initialAccountId)) return false
        _lastSyncAtMillis.value = System.currentTimeMillis()
        return true
    }
}
