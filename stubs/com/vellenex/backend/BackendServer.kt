/*
 * Stand-in for the app's backend servers (backend.example, app-host.example, app-backend.example,
 * service.example, api.example, herbs.example), which cannot be reached here. One HTTP server on
 * loopback serves every path the app's clients call: the account API under /api/ (ProductionApi)
 * and the si-api facade under /si-api/v1/ (VellenexApi, ClinicalApi, ComplianceApi, LabVision,
 * HerbLensApi, HttpTransport). Everything is kept in memory for the life of the server.
 *
 * The app is pointed at it by the system property `vellenex.backend` (its base address, e.g.
 * http://127.0.0.1:8787); without the property the app keeps its production addresses.
 *
 * Start: `BackendServer.start(port)` in-process (port 0 = a free port), or from the command line
 * `java -cp <class path> com.vellenex.backend.BackendServer 8787`.
 */
package com.vellenex.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** A refusal: answered as the error form of the path's API family. */
class HttpError(val status: Int, val code: String, override val message: String) : RuntimeException(message)

fun notFound(what: String, id: String): Nothing = throw HttpError(404, "NOT_FOUND", "$what 不存在：$id")
fun badRequest(message: String, code: String = "INVALID_ARGUMENT"): Nothing = throw HttpError(400, code, message)
fun conflict(code: String, message: String): Nothing = throw HttpError(409, code, message)

/** One request as the handlers see it. */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    private val headers: Map<String, String>,
    val bodyText: String,
    private val state: BackendState,
) {
    fun header(name: String): String? = headers[name.lowercase()]
    fun q(name: String): String? = query[name]?.takeIf { it.isNotEmpty() }
    fun p(name: String): String = params.getValue(name)

    /** The query value, or 400 when it is missing. */
    fun requireQ(vararg names: String): String =
        names.firstNotNullOfOrNull { q(it) } ?: badRequest("缺少参数 ${names.first()}")

    val json: JsonObject by lazy {
        if (bodyText.isBlank()) JsonObject()
        else runCatching { JsonParser.parseString(bodyText).asJsonObject }.getOrElse { badRequest("请求体不是 JSON 对象") }
    }

    fun <T> body(type: Class<T>): T =
        runCatching { gson.fromJson(bodyText.ifBlank { "{}" }, type) }.getOrNull() ?: badRequest("请求体无法解析")

    /** A string field under any of the given names (snake_case and camelCase callers alike). */
    fun str(vararg names: String): String? = names.firstNotNullOfOrNull { n ->
        json.get(n)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    }?.takeIf { it.isNotEmpty() }

    fun requireStr(vararg names: String): String = str(*names) ?: badRequest("缺少字段 ${names.first()}")
    fun int(vararg names: String): Int? = str(*names)?.toDoubleOrNull()?.toInt()
    fun bool(vararg names: String): Boolean? = str(*names)?.toBooleanStrictOrNull()

    /** The signed-in account's user id; 401 without a valid Bearer token. */
    val userId: Int by lazy {
        val auth = header("Authorization") ?: throw HttpError(401, "UNAUTHENTICATED", "未登录")
        val token = auth.removePrefix("Bearer ").trim()
        state.accounts.userOf(token) ?: throw HttpError(401, "UNAUTHENTICATED", "登录已失效，请重新登录")
    }

    fun idempotencyKey(): String? = header("Idempotency-Key") ?: str("idempotency_key")
}

/** What a handler answers: a status and a JSON body. */
class Reply(val status: Int, val body: Any?)

fun ok(data: Any?): Reply = Reply(200, data)
fun created(data: Any?): Reply = Reply(201, data)

typealias Handler = (Call) -> Reply

class Router {
    private class Route(val method: String, val regex: Regex, val names: List<String>, val handler: Handler)

    private val routes = ArrayList<Route>()

    /** [pattern] is a path under its API family, with `{name}` for a segment. */
    fun on(method: String, pattern: String, handler: Handler) {
        val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
        val regex = Regex("^" + pattern.split(Regex("\\{\\w+}")).joinToString("([^/]+)") { Regex.escape(it) } + "$")
        routes += Route(method, regex, names, handler)
    }

    fun get(pattern: String, handler: Handler) = on("GET", pattern, handler)
    fun post(pattern: String, handler: Handler) = on("POST", pattern, handler)
    fun put(pattern: String, handler: Handler) = on("PUT", pattern, handler)

    fun find(method: String, path: String): Pair<Handler, Map<String, String>>? {
        var pathMatched = false
        for (r in routes) {
            val m = r.regex.matchEntire(path) ?: continue
            pathMatched = true
            if (r.method != method) continue
            return r.handler to r.names.zip(m.groupValues.drop(1).map { decode(it) }).toMap()
        }
        if (pathMatched) throw HttpError(405, "METHOD_NOT_ALLOWED", "$method 不支持：$path")
        return null
    }
}

/** Nulls are left out: org.json's optString reads a JSON null as the text "null". */
internal val gson: Gson = Gson()

internal fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

internal fun parseQuery(raw: String?): Map<String, String> =
    raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
        val i = pair.indexOf('=')
        if (i < 0) decode(pair) to "" else decode(pair.substring(0, i)) to URLDecoder.decode(pair.substring(i + 1), "UTF-8")
    }

/** Times as the clients read them: ISO-8601 with offset, dates as yyyy-MM-dd. */
internal object Clock {
    fun now(): String = OffsetDateTime.now(ZoneOffset.ofHours(8)).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    fun plusDays(days: Long): String = OffsetDateTime.now(ZoneOffset.ofHours(8)).plusDays(days).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    fun plusHours(hours: Long): String = OffsetDateTime.now(ZoneOffset.ofHours(8)).plusHours(hours).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    fun today(): String = LocalDate.now(ZoneOffset.ofHours(8)).toString()
}

/** Ids like ord_000001, unique per server. */
internal class Ids {
    private var next = 0L
    @Synchronized fun next(prefix: String): String = "%s_%06d".format(prefix, ++next)
}

class BackendServer private constructor(private val http: HttpServer, val state: BackendState) {

    val port: Int get() = http.address.port

    /** The value to give the `vellenex.backend` setting. */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun stop() = http.stop(0)

    private val accountApi = Router().also { accountRoutes(it, state) }
    private val siApi = Router().also {
        commerceRoutes(it, state)
        careRoutes(it, state)
        deviceRoutes(it, state)
        clinicalRoutes(it, state)
        serviceRoutes(it, state)
    }

    private fun handle(ex: HttpExchange) {
        val rawPath = ex.requestURI.rawPath
        val accountFamily = !rawPath.startsWith(SI_PREFIX)
        val reply = try {
            val (router, path) = if (accountFamily) accountApi to rawPath else siApi to rawPath.removePrefix("$SI_PREFIX/")
            // observations%3Abatch reaches us encoded; match on the decoded path.
            val (handler, params) = router.find(ex.requestMethod, decode(path).trimEnd('/'))
                ?: throw HttpError(404, "NOT_FOUND", "接口不存在：${ex.requestMethod} $rawPath")
            val headers = ex.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.first() }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            handler(Call(ex.requestMethod, path, params, parseQuery(ex.requestURI.rawQuery), headers, body, state))
        } catch (e: HttpError) {
            Reply(e.status, errorBody(accountFamily, e))
        } catch (e: Exception) {
            Reply(500, errorBody(accountFamily, HttpError(500, "INTERNAL", e.message ?: e.javaClass.simpleName)))
        }
        val payload = when {
            reply.status >= 400 -> reply.body
            accountFamily -> reply.body
            else -> mapOf("request_id" to state.ids.next("req"), "data" to reply.body)
        }
        val bytes = gson.toJson(payload).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** /api/ answers {"detail": message} (ProductionApi.execute); si-api answers {"error": {code, message}}. */
    private fun errorBody(accountFamily: Boolean, e: HttpError): Any =
        if (accountFamily) mapOf("detail" to e.message, "code" to e.code)
        else mapOf("error" to mapOf("code" to e.code, "message" to e.message))

    companion object {
        /** The setting's name: the system property the app's clients read their base address from. */
        const val SETTING = "vellenex.backend"
        private const val SI_PREFIX = "/si-api/v1"

        /** Starts on loopback; port 0 takes a free port. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, state: BackendState = BackendState()): BackendServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = BackendServer(http, state)
            http.createContext("/") { ex -> ex.use { server.handle(it) } }
            // One dispatcher thread: handlers see the state one request at a time.
            http.executor = null
            http.start()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toIntOrNull() ?: 8787
            val server = start(port)
            System.getProperty("vellenex.backend.catalog")?.let { server.state.catalog.loadFile(it) }
            println("Vellenex backend stand-in on ${server.baseUrl} (set -D$SETTING=${server.baseUrl})")
        }
    }
}

/** Everything the stand-in stores, per server. */
class BackendState {
    internal val ids = Ids()
    val accounts = Accounts(ids)
    val catalog = Catalog()
    internal val notices = Notices(ids)
    internal val care = Care(ids, notices)
    internal val commerce = Commerce(ids, catalog, notices, care)
    internal val devices = Devices(ids)
    internal val clinical = Clinical(ids)
    internal val services = Services(ids, catalog)
}

/** Gson leaves a missing field null even where Kotlin declares it non-null: check before use. */
internal fun <T> need(value: T?, name: String): T {
    if (value == null || (value is String && value.isBlank())) badRequest("缺少字段 $name")
    return value
}

/** Service notices per subject, written as things happen and read by GET notifications. */
internal class Notices(private val ids: Ids) {
    private val bySubject = HashMap<String, ArrayList<com.vellenex.app.api.ServiceNotificationDto>>()

    fun add(subjectId: String, kind: String, title: String, body: String, refType: String, refId: String) {
        bySubject.getOrPut(subjectId) { ArrayList() } +=
            com.vellenex.app.api.ServiceNotificationDto(ids.next("ntf"), kind, title, body, Clock.now(), refType, refId)
    }

    fun of(subjectId: String, limit: Int) = bySubject[subjectId].orEmpty().asReversed().take(limit)
}

internal fun JsonElement?.textOrNull(): String? =
    this?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
