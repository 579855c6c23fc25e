/*
 * Lists the five states a conflict check can be in.
 */
package com.vellenex.app.data.mock

enum class ConflictStatus { Resolved, Warning, Blocked, Escalated, Stale }
