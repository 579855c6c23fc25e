package com.vellenex.app.ble.rwfit

import com.vellenex.app.ble.SavedBond

/** Persists the [SavedBond] record. */
interface SavedBondStore {
    fun save(bond: SavedBond)
    /**
     * Nullable, so callers must handle the case where no record is returned.
     */
    fun load(): SavedBond?
    fun clear()
}
