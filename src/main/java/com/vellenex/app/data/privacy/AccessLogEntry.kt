package com.vellenex.app.data.privacy

/**
 * One record of a data-access event: who viewed or exported which subject's data, for what
 * stated purpose, and under which authorization.
 */
data class AccessLogEntry(
    val id: String = "",
    val actor: String = "",            // stable user id
    val subjectId: String = "",        // whose data was accessed
    val subjectName: String = "",      // denormalized so History never needs a reverse lookup
    val purpose: String = "",
    val relation: String = "",
    val validity: String = "",
    val atMillis: Long = 0L,
    val kind: String = ""              // AccessLogStore.KIND_* — what happened
)
