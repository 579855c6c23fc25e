package com.vellenex.app.data.clinical

import android.content.Context
import org.json.JSONObject

internal fun cancelEncounterCall(context: Context, encounterId: String): Result<ClinicalApi.RemoteEncounter> {
    return runCatching {
        // The encounter id goes only in the path; the body is an empty JSON object.
        val data = ClinicalApi.data(
            ClinicalApi.request(
                context = context,
                method = "POST",
                path = "clinical/encounters/$encounterId/cancel",
                body = JSONObject()
            )
        )
        ClinicalApi.parseEncounter(data)
    }
}
