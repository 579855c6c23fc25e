package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Dispensings for a subject, each with its dispensed items:
 * GET clinical/dispensings?subject_id={id}.
 */
suspend fun ClinicalApi.dispensings(context: Context, subjectId: String) = withContext(Dispatchers.IO) {
  runCatching {
    val d = data(request(context, "GET", "clinical/dispensings?subject_id=$subjectId"))
    val items = d.optJSONArray("items") ?: JSONArray()
    (0 until items.length()).map { i ->
      val o = items.getJSONObject(i)
      val rawItems = o.optJSONArray("items") ?: JSONArray()
      RemoteDispensing(
        dispensingId = o.optString("dispensing_id"),
        prescriptionId = o.optString("prescription_id"),
        orderId = o.optString("order_id").takeUnless { it.isBlank() || it == "null" },
        subjectId = o.optString("subject_id"),
        status = o.optString("status"),
        operatorId = o.optString("operator_id"),
        checkerId = o.optString("checker_id"),
        releasedAt = o.optString("released_at").takeUnless { it.isBlank() || it == "null" },
        items = (0 until rawItems.length()).map { j ->
          val it = rawItems.getJSONObject(j)
          RemoteDispensingItem(
            drugName = it.optString("drug_name"),
            processing = it.optString("processing"),
            batchNo = it.optString("batch_no"),
            expiry = it.optString("expiry").takeUnless { e -> e.isBlank() || e == "null" },
            qty = it.optString("qty"),
            unit = it.optString("unit"),
            traceCode = it.optString("trace_code").takeUnless { t -> t.isBlank() || t == "null" },
          )
        },
        createdAt = o.optString("created_at"),
        updatedAt = o.optString("updated_at"),
      )
    }
  }
}
