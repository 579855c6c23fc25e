package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Encounters for a subject: GET clinical/encounters?subject_id={id}.
 */
suspend fun ClinicalApi.encounters(context: Context, subjectId: String) = withContext(Dispatchers.IO) {
  runCatching {
    val d = data(request(context, "GET", "clinical/encounters?subject_id=$subjectId"))
    val items = d.optJSONArray("items") ?: JSONArray()
    (0 until items.length()).map { i -> parseEncounter(items.getJSONObject(i)) }
  }
}
