/*
 * Fetches follow-ups for the subject, throwing on a failed result instead of returning it.
 */
package com.vellenex.app.data.clinical

import android.content.Context

suspend fun fetchFollowUps(context: Context, subjectId: String) =
    ClinicalApi.followUps(context, subjectId).getOrThrow()
