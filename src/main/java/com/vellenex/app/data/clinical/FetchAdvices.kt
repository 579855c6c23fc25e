package com.vellenex.app.data.clinical

import android.content.Context
import org.json.JSONArray

internal fun fetchAdvices(context: Context, subjectId: String): Result<List<ClinicalApi.RemoteAdvice>> {
    return runCatching {
        val data = ClinicalApi.data(
            ClinicalApi.request(
                context = context,
                method = "GET",
                path = "clinical/advices?subject_id=$subjectId"
            )
        )
        // A missing items array yields an empty list; one non-object element makes the whole call
        // fail.
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { index -> ClinicalApi.parseAdvice(items.getJSONObject(index)) }
    }
}
