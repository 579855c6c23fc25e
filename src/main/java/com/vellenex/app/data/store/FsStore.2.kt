package com.vellenex.app.data.store

import com.google.gson.JsonElement
import com.google.gson.JsonObject

// ── Seed / id / mutation helpers ─────────────────────────────────────────

internal fun initialState(): FsState = FsState()

/** Seed = previous bookings + new, de-duped (by id, else by JSON text) and order-stable. */
internal fun seed(state: FsState) {
    val cur = FsStore.snapshot
    val mergedSeed =
        (cur.bookings + state.bookings).distinctBy { it.objId() ?: it.toString() }
    FsStore.replace(
        state.copy(bookings = mergedSeed),
    )
}

internal fun JsonElement.objId(): String? =
    (this as? JsonObject)?.get("id")?.takeIf { it.isJsonPrimitive }?.asString

/** Returns a deep copy of this object with [block] applied when its id == [id]; otherwise returns it unchanged. */
internal fun JsonElement.mutateIfId(id: String, block: (JsonObject) -> Unit): JsonElement {
    if (objId() != id) return this
    val copy = (this as JsonObject).deepCopy()!!
    block(copy)
    return copy
}
