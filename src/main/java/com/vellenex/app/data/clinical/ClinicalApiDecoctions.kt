package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Decoctions for a subject: GET clinical/decoctions?subject_id={id}.
 * A blank temp_trace is reported as "not_connected".
 */
suspend fun ClinicalApi.decoctions(context: Context, subjectId: String) = withContext(Dispatchers.IO) {
  runCatching {
    val d = data(request(context, "GET", "clinical/decoctions?subject_id=$subjectId"))
    val items = d.optJSONArray("items") ?: JSONArray()
    (0 until items.length()).map { i ->
      val o = items.getJSONObject(i)
      RemoteDecoction(
        decoctionId = o.optString("decoction_id"),
        prescriptionId = o.optString("prescription_id"),
        subjectId = o.optString("subject_id"),
        status = o.optString("status"),
        doses = o.optInt("doses", 0),
        specialNote = o.optString("special_note"),
        operatorId = o.optString("operator_id"),
        releasedAt = o.optString("released_at").takeUnless { it.isBlank() || it == "null" },
        createdAt = o.optString("created_at"),
        updatedAt = o.optString("updated_at"),
        tempTrace = o.optString("temp_trace").ifBlank { "not_connected" },
      )
    }
  }
}
