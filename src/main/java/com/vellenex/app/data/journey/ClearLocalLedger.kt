package com.vellenex.app.data.journey

/**
 * previousAccount may be null; it is passed to the DAO unchanged.
 */
internal suspend fun clearLocalLedgerRemote(dao: JourneyDao, previousAccount: String?) {
    // Remove the local projections and sync state of the previous account.
    dao.deleteAccountProjectionsAndSync(previousAccount)
}
