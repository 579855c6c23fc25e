package com.vellenex.app.data.journey

/**
 * A single result for a task, at a point in time.
 *
 * A correction or retraction points back to an earlier execution via
 * [reversesExecutionId].
 */
data class TaskExecution(
    val id: String = "",
    val taskId: String = "",
    val packageInstanceId: String = "",
    val subjectId: String = "",
    val done: Boolean = false,
    val reason: String? = null,
    val atMillis: Long = 0L,
    val source: String = "self_reported",
    /**
     * True when this result is being FILED RETROACTIVELY against a past day,
     * false when it's a live check-off RIGHT AT that time. Keeps WHEN WE KNEW
     * about an event (createdAtMillis) separable from WHEN IT HAPPENED (atMillis).
     */
    val retro: Boolean = false,
    /** Optional lifecycle detail. `done` remains the completion status. */
    val actual: String? = null,
    val evidenceQuality: String? = null,
    val operationType: String = "record",
    val reversesExecutionId: String? = null,
    val actorId: String = "",
    val requestId: String = "",
    val createdAtMillis: Long = 0L,
)
