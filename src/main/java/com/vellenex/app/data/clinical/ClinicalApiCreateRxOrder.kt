package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Creates an order from a prescription via
 * POST clinical/prescriptions/{prescriptionId}/orders.
 */
suspend fun ClinicalApi.createRxOrder(
  context: Context, prescriptionId: String, subjectId: String, addressText: String?,
) = withContext(Dispatchers.IO) {
  runCatching {
    val b = JSONObject().apply { put("subject_id", subjectId); put("address_text", addressText) }
    parseRxOrder(data(request(context, "POST", "clinical/prescriptions/$prescriptionId/orders", b)))
  }
}
