/*
 * Fetches prescriptions for the subject, throwing on a failed result instead of returning it.
 */
package com.vellenex.app.data.clinical

import android.content.Context

suspend fun fetchPrescriptions(context: Context, subjectId: String) =
    ClinicalApi.prescriptions(context, subjectId).getOrThrow()
