/*
 * Part of the backend stand-in (see BackendServer): device bindings (bind, takeover, transfer,
 * unbind), capabilities and OTA status as the bindings report them, firmware releases, SDK
 * heartbeats and observation upload.
 */
package com.vellenex.backend

import com.vellenex.app.api.BatchItemResultDto
import com.vellenex.app.api.BatchObservationRequest
import com.vellenex.app.api.BatchObservationResultDto
import com.vellenex.app.api.BindRequest
import com.vellenex.app.api.DeviceBindingDto
import com.vellenex.app.api.DeviceCapabilityDto
import com.vellenex.app.api.FirmwareReleaseDto
import com.vellenex.app.api.ObservationDto
import com.vellenex.app.api.OtaStatusDto
import com.vellenex.app.api.PageDto
import com.vellenex.app.api.SdkHeartbeatRequest
import com.vellenex.app.api.TakeoverRequest
import com.vellenex.app.api.TransferRequest
import com.vellenex.app.api.TransferResultDto
import com.vellenex.app.api.UnbindRequest

internal class Devices(private val ids: Ids) {
    class Bound(var binding: DeviceBindingDto, val userId: Int, val model: String, var firmware: String?, val sdkVersion: String?)

    val bindings = LinkedHashMap<String, Bound>()
    val firmware = ArrayList<FirmwareReleaseDto>()
    val heartbeats = ArrayList<SdkHeartbeatRequest>()
    val observations = LinkedHashMap<String, ObservationDto>()
    val observationIds = HashMap<String, String>()

    /** The device's active binding, if any. */
    fun active(deviceId: String) = bindings.values.lastOrNull { it.binding.deviceId == deviceId && it.binding.bindingStatus == "bound" }

    fun open(deviceId: String, userId: Int, subjectId: String, vendor: String, model: String, serial: String, firmware: String?, sdk: String?): Bound {
        val b = Bound(
            DeviceBindingDto(ids.next("bnd"), deviceId, subjectId, vendor, serial, "bound", Clock.now()),
            userId, model, firmware, sdk,
        )
        bindings[b.binding.bindingId] = b
        return b
    }

    fun close(b: Bound, status: String): DeviceBindingDto {
        b.binding = b.binding.copy(bindingStatus = status, unboundAt = Clock.now())
        return b.binding
    }
}

internal fun deviceRoutes(r: Router, state: BackendState) {
    val m = state.devices

    r.get("devices/bindings") { c ->
        val uid = c.userId
        ok(PageDto(m.bindings.values.filter { it.userId == uid }.map { it.binding }))
    }
    r.get("devices/capabilities") { c ->
        // What the bound devices reported: one entry per model / firmware / SDK seen.
        val seen = m.bindings.values.filter {
            (c.q("device_model") == null || it.model == c.q("device_model")) && (c.q("firmware") == null || it.firmware == c.q("firmware")) &&
                (c.q("sdk_version") == null || it.sdkVersion == c.q("sdk_version"))
        }.distinctBy { Triple(it.model, it.firmware, it.sdkVersion) }
        ok(PageDto(seen.map { DeviceCapabilityDto("${it.model}:${it.firmware}:${it.sdkVersion}", it.model, it.firmware.orEmpty(), it.sdkVersion.orEmpty(), emptyList()) }))
    }
    r.post("devices/{id}/bind") { c ->
        val uid = c.userId
        val req = c.body(BindRequest::class.java)
        val deviceId = c.p("id")
        val binding = state.commerce.once("bind", c.idempotencyKey(), { m.bindings[it.bindingId]?.binding?.bindingStatus == "bound" }) {
            val current = m.active(deviceId)
            if (current != null) {
                if (current.userId == uid && current.binding.subjectId == req.subject_id) return@once current.binding
                conflict("DEVICE_BOUND", "该设备已被其他账号绑定，可在设备上确认后接管")
            }
            m.open(deviceId, uid, need(req.subject_id, "subject_id"), need(req.vendor, "vendor"), need(req.model, "model"), need(req.serial_no, "serial_no"), req.firmware, req.sdk_version).binding
        }
        created(binding)
    }
    r.post("devices/{id}/takeover") { c ->
        val uid = c.userId
        val req = c.body(TakeoverRequest::class.java)
        if (!req.confirmPhysical) badRequest("接管需在设备旁确认", "CONFIRM_PHYSICAL_REQUIRED")
        val deviceId = c.p("id")
        m.active(deviceId)?.let { m.close(it, "taken_over") }
        created(m.open(deviceId, uid, need(req.subject_id, "subject_id"), need(req.vendor, "vendor"), need(req.model, "model"), need(req.serial_no, "serial_no"), req.firmware, req.sdk_version).binding)
    }
    r.post("devices/{id}/transfer") { c ->
        val uid = c.userId
        val req = c.body(TransferRequest::class.java)
        val result = state.commerce.once("transfer", c.idempotencyKey()) {
            val current = m.active(c.p("id"))?.takeIf { it.userId == uid } ?: notFound("设备绑定", c.p("id"))
            val to = need(req.toSubjectId, "to_subject_id")
            if (to == current.binding.subjectId) badRequest("设备已属于该成员")
            val from = m.close(current, "transferred")
            val next = m.open(c.p("id"), uid, to, from.vendor, current.model, from.serialNo, current.firmware, current.sdkVersion)
            TransferResultDto(state.ids.next("trf"), from, next.binding, Clock.now())
        }
        created(result)
    }
    r.post("devices/{id}/unbind") { c ->
        val uid = c.userId
        val req = c.body(UnbindRequest::class.java)
        need(req.reason, "reason")
        val current = m.active(c.p("id"))?.takeIf { it.userId == uid } ?: notFound("设备绑定", c.p("id"))
        ok(m.close(current, "unbound"))
    }
    r.get("devices/{id}/ota-status") { c ->
        c.userId
        val b = m.bindings.values.lastOrNull { it.binding.deviceId == c.p("id") } ?: notFound("设备", c.p("id"))
        val target = m.firmware.filter { it.deviceModel == b.model && it.otaStatus == "published" }.maxByOrNull { it.publishedAt.orEmpty() }
        val state0 = when {
            target == null || target.firmwareVersion == b.firmware -> "up_to_date"
            else -> "update_available"
        }
        ok(OtaStatusDto(c.p("id"), b.firmware, target?.firmwareVersion, state0, Clock.now()))
    }
    r.post("sdk-heartbeats") { c ->
        c.userId
        val req = c.body(SdkHeartbeatRequest::class.java)
        need(req.sdkName, "sdk_name"); need(req.status, "status")
        m.heartbeats += req
        created(mapOf("accepted" to true, "received_at" to Clock.now(), "sdk_name" to req.sdkName, "count" to m.heartbeats.count { it.sdkName == req.sdkName }))
    }
    r.get("observations") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        val from = c.q("observed_from")
        val items = m.observations.values.filter { it.subjectId == subjectId && (from == null || it.observedAt >= from) }
            .map { o -> @Suppress("UNCHECKED_CAST") (gson.fromJson(gson.toJson(o), Map::class.java) as Map<String, Any>) + ("observation_id" to m.observationIds.getValue(o.sourceSampleId)) }
        ok(PageDto(items))
    }
    r.post("observations:batch") { c ->
        c.userId
        val req = c.body(BatchObservationRequest::class.java)
        val result = state.commerce.once("obs", c.idempotencyKey() ?: req.idempotencyKey) {
            val results = need(req.items, "items").map { o ->
                when {
                    o.sourceSampleId.isNullOrBlank() -> BatchItemResultDto("", "rejected", error = "缺少 source_sample_id")
                    o.subjectId.isNullOrBlank() || o.metric.isNullOrBlank() || o.observedAt.isNullOrBlank() ->
                        BatchItemResultDto(o.sourceSampleId, "rejected", error = "缺少 subject_id / metric / observed_at")
                    o.missingReason != null && o.normalizedValue.isNullOrBlank() -> BatchItemResultDto(o.sourceSampleId, "skipped", error = o.missingReason)
                    m.observations.containsKey(o.sourceSampleId) -> BatchItemResultDto(o.sourceSampleId, "deduplicated", m.observationIds[o.sourceSampleId])
                    else -> {
                        val id = state.ids.next("obs")
                        m.observations[o.sourceSampleId] = o
                        m.observationIds[o.sourceSampleId] = id
                        BatchItemResultDto(o.sourceSampleId, "created", id)
                    }
                }
            }
            BatchObservationResultDto(
                results.count { it.result == "created" }, results.count { it.result == "deduplicated" },
                results.count { it.result == "rejected" }, results.count { it.result == "skipped" }, results,
            )
        }
        ok(result)
    }
}
