/*
 * Wraps the backend calls for accounts, login, family invites, SMS codes and version checks, and
 * keeps the login token and a local copy of the account profile in SharedPreferences. Each public
 * suspend call builds a Gson JsonObject and sends it through one of the
 * post/get/getWithAuth/putWithAuth/postWithAuth helpers. Those helpers switch to Dispatchers.IO
 * and share execute(), and the calls then read fields from the parsed response where they need
 * them. Authenticated calls first read the stored token and fail with ApiException when there is
 * none. Every public suspend call returns a Result passed through mapError, so a failure is either
 * an ApiException or an IOException.
 */
package com.vellenex.app.api

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.vellenex.app.data.journey.JourneyStore
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 线上账号 / 版本 API。
 *
 * 登录成功后 token 保存在加密 SharedPreferences（不可用时回落到普通 SharedPreferences）。
 */
object ProductionApi {

    /**
     * Carries a message meant for the user; execute() fills it from the server's detail or error
     * field, and mapError wraps every other non-IO failure in one.
     */
    class ApiException(message: String) : Exception(message)
    /**
     * Read once when the object is first initialised, so setting the system property later has no
     * effect; request URLs are this prefix followed by a path that starts with a slash.
     */
    val BASE_URL = System.getProperty("vellenex.backend") ?: "https://app-host.example"
    /**
     * Sent as the platform query parameter by checkVersion.
     */
    const val VERSION_PLATFORM = "android_baiyi"
    private const val PREFS = "vellenex_app"
    /**
     * Name of the encrypted file that securePrefs opens; the PREFS file serves as its fallback.
     */
    private const val SECURE_PREFS = "vellenex_app_secure"
    private const val KEY_TOKEN = "patient_token"
    private const val KEY_NICKNAME = "account_nickname"
    private const val KEY_PHONE = "account_phone"
    private const val KEY_GENDER = "account_gender"
    private const val KEY_AGE = "account_age"
    /**
     * Local-only flag; deleteAccount sets it and cancelDeleteAccount clears it, in both cases
     * after the server accepted the request.
     */
    private const val KEY_DELETION_SCHEDULED = "account_deletion_scheduled"

    /**
     * Media type for every JSON request body built by the post and put helpers.
     */
    internal val JSON = "application/json; charset=utf-8".toMediaType()
    private val gson = Gson()
    /**
     * One shared client for all requests, so OkHttp can reuse its connection pool; connect and
     * read timeouts surface as IOException.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    /**
     * Android returns the same SharedPreferences instance for the same file name, which
     * writeSecure's identity check depends on.
     */
    private fun plainPrefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Builds the master key and opens the encrypted file on each call; if either step throws, the
     * plain file is returned instead, and callers can only tell the difference by comparing
     * identity.
     */
    private fun securePrefs(context: Context) = runCatching {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            SECURE_PREFS,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrElse { plainPrefs(context) }

    /**
     * Migrates values lazily: a value found only in the plain file is copied into the secure
     * store, removed from the plain one and returned, so the next read hits the first lookup. When
     * securePrefs fell back to the plain file, that first lookup already finds the value and this
     * branch is never reached.
     */
    private fun readSecure(context: Context, key: String): String? {
        val secure = securePrefs(context)
        secure.getString(key, null)?.let { return it }
        val legacy = plainPrefs(context).getString(key, null) ?: return null
        secure.edit().putString(key, legacy).apply()
        plainPrefs(context).edit().remove(key).apply()
        return legacy
    }

    /**
     * Passing null to putString removes the key, so a null value deletes the entry in the secure
     * store as well as in the plain one.
     */
    private fun writeSecure(context: Context, key: String, value: String?) {
        val secure = securePrefs(context)
        secure.edit().putString(key, value).apply()
        // When the secure store fell back to the plain one, removing the key there would drop the value just written.
        if (secure !== plainPrefs(context)) plainPrefs(context).edit().remove(key).apply()
    }

    fun token(context: Context): String? = readSecure(context, KEY_TOKEN)

    fun saveToken(context: Context, token: String) {
        writeSecure(context, KEY_TOKEN, token)
    }

    /**
     * Removes the token from both files directly instead of via writeSecure; when securePrefs fell
     * back, the same file is simply cleared twice.
     */
    fun clearToken(context: Context) {
        securePrefs(context).edit().remove(KEY_TOKEN).apply()
        plainPrefs(context).edit().remove(KEY_TOKEN).apply()
    }

    /**
     * A null or blank nickname is stored as null, which deletes the key.
     */
    fun saveNickname(context: Context, nickname: String?) {
        plainPrefs(context).edit().putString(KEY_NICKNAME, nickname?.takeIf { it.isNotBlank() }).apply()
    }

    fun savePhone(context: Context, phone: String) {
        writeSecure(context, KEY_PHONE, phone)
    }

    /** 把账号资料保存到本地。 */
    fun saveAccountProfile(context: Context, info: MeInfo) {
        // A blank nickname or gender becomes null and deletes its key, and a null age is stored as
        // 0, the same value accountAge returns when nothing is stored. The phone goes to the
        // secure store while the other fields stay in the plain file.
        plainPrefs(context).edit()
            .putString(KEY_NICKNAME, info.nickname?.takeIf { it.isNotBlank() })
            .putString(KEY_GENDER, info.gender?.takeIf { it.isNotBlank() })
            .putInt(KEY_AGE, info.age ?: 0)
            .apply()
        // A missing or blank phone deletes the stored phone.
        writeSecure(context, KEY_PHONE, info.phone?.takeIf { it.isNotBlank() })
    }

    fun accountNickname(context: Context): String? =
        plainPrefs(context).getString(KEY_NICKNAME, null)

    fun accountPhone(context: Context): String? = readSecure(context, KEY_PHONE)

    fun accountGender(context: Context): String? =
        plainPrefs(context).getString(KEY_GENDER, null)

    /**
     * 0 means no age is known, both before any save and after a save with a null age.
     */
    fun accountAge(context: Context): Int =
        plainPrefs(context).getInt(KEY_AGE, 0)

    // ───────────── 账号管理 ─────────────

    suspend fun fetchMe(context: Context): Result<MeInfo> = mapError(runCatching {
        // Fails before any network call when no token is stored.
        val token = token(context) ?: throw ApiException("未登录")
        val json = getWithAuth("/api/auth/me", token).getAsJsonObject("data")
            ?: throw ApiException("账号资料为空")
        // The id comes from user_id, then id, then 0; for example {"id": 7} yields 7. An age of 0
        // or below becomes null and is later saved as 0.
        val info = MeInfo(
            userId = json.get("user_id")?.takeUnless { it.isJsonNull }?.asInt
                ?: json.get("id")?.takeUnless { it.isJsonNull }?.asInt ?: 0,
            nickname = json.get("nickname")?.takeUnless { it.isJsonNull }?.asString
                ?.takeIf { it.isNotBlank() },
            phone = json.get("phone")?.takeUnless { it.isJsonNull }?.asString
                ?.takeIf { it.isNotBlank() },
            gender = json.get("gender")?.takeUnless { it.isJsonNull }?.asString
                ?.takeIf { it.isNotBlank() },
            age = json.get("age")?.takeUnless { it.isJsonNull }?.asInt?.takeIf { it > 0 },
        )
        // Replaces the whole local profile, so a field the server leaves out is erased locally.
        saveAccountProfile(context, info)
        info
    })

    data class MeInfo(
        val userId: Int,
        val nickname: String?,
        val phone: String?,
        val gender: String?,
        val age: Int?,
    )

    suspend fun updateProfile(
        context: Context,
        name: String,
        gender: String,
        age: Int,
    ): Result<Unit> = mapError(runCatching {
        val token = token(context) ?: throw ApiException("未登录")
        // days is always sent as 0 from here.
        val body = JsonObject().apply {
            addProperty("name", name)
            addProperty("gender", gender)
            addProperty("age", age)
            addProperty("days", 0)
        }
        putWithAuth("/api/user/profile", token, body)
        // Runs only after the PUT succeeded, since putWithAuth throws on a non-2xx status. The
        // response body is not read, and the phone is re-read from storage so saveAccountProfile
        // writes back the same value.
        saveAccountProfile(context, MeInfo(0, name, accountPhone(context), gender, age))
    })

    suspend fun changePassword(
        context: Context,
        oldPassword: String,
        newPassword: String,
    ): Result<String> = mapError(runCatching {
        val token = token(context) ?: throw ApiException("未登录")
        val body = JsonObject().apply {
            addProperty("old_password", oldPassword)
            addProperty("new_password", newPassword)
        }
        val resp = putWithAuth("/api/user/password", token, body)
        // Uses the server's message when present, otherwise a fixed local text.
        resp.get("message")?.takeUnless { it.isJsonNull }?.asString ?: "密码已更新"
    })

    suspend fun deleteAccount(context: Context): Result<String> = mapError(runCatching {
        val token = token(context) ?: throw ApiException("未登录")
        // The request carries an empty JSON object as its body.
        val resp = postWithAuth("/api/user/delete", token, JsonObject())
        // Set only after the server accepted the request; a failed call leaves the flag unchanged.
        setDeletionScheduled(context, true)
        resp.get("message")?.takeUnless { it.isJsonNull }?.asString
            ?: "账号注销已提交，30 天内可登录取消"
    })

    suspend fun cancelDeleteAccount(context: Context): Result<String> = mapError(runCatching {
        val token = token(context) ?: throw ApiException("未登录")
        val resp = postWithAuth("/api/user/delete/cancel", token, JsonObject())
        // Clears the local flag only after the cancel request succeeded.
        setDeletionScheduled(context, false)
        resp.get("message")?.takeUnless { it.isJsonNull }?.asString ?: "账号注销已取消"
    })

    /** 本地记录的账号是否已提交注销。 */
    fun deletionScheduled(context: Context): Boolean =
        plainPrefs(context).getBoolean(KEY_DELETION_SCHEDULED, false)

    internal fun setDeletionScheduled(context: Context, scheduled: Boolean) {
        plainPrefs(context).edit().putBoolean(KEY_DELETION_SCHEDULED, scheduled).apply()
    }

    // ───────────── 家属邀请 ─────────────

    /**
     * 打码手机号：不少于 8 位数字时保留前 3 位和后 4 位；不少于 4 位时只保留后 4 位；否则全部打码。
     */
    fun maskPhone(phone: String): String {
        // Only digits count. For example, "138 1234 5678" has 11 digits and gives "138****5678",
        // "12345" gives "****2345", and "12" gives "****".
        val digits = phone.filter { it.isDigit() }
        return when {
            digits.length >= 8 -> "${digits.take(3)}****${digits.takeLast(4)}"
            digits.length >= 4 -> "****${digits.takeLast(4)}"
            else -> "****"
        }
    }

    /**
     * 患者端创建邀请（POST /api/family-invites）。
     */
    suspend fun createFamilyInvite(
        context: Context,
        phone: String,
        relationship: String,
        scopes: List<String>,
        nameMasked: String? = null,
        message: String? = null,
    ): Result<FamilyInviteResult> = mapError(runCatching {
        val token = token(context) ?: throw ApiException("未登录")
        // Only the masked form of the phone is placed in the request body.
        val masked = maskPhone(phone)
        val body = JsonObject().apply {
            add("invitee", JsonObject().apply {
                addProperty("phone_masked", masked)
                if (!nameMasked.isNullOrBlank()) addProperty("name_masked", nameMasked)
            })
            addProperty("relationship", relationship)
            val scopeArr = JsonArray()
            // Scopes are sent in the order given; an empty list still sends an empty array.
            scopes.forEach(scopeArr::add)
            add("scopes", scopeArr)
            if (!message.isNullOrBlank()) addProperty("message", message)
        }
        // A missing data object becomes an empty one, so every result field below falls back to
        // its default.
        val json = postWithAuth("/api/family-invites", token, body).getAsJsonObject("data")
            ?: JsonObject()
        // A missing invite_id becomes an empty string and a missing status becomes "pending";
        // without a masked phone in the response, the locally masked one is returned.
        FamilyInviteResult(
            json.get("invite_id")?.takeUnless { it.isJsonNull }?.asString.orEmpty(),
            json.get("status")?.takeUnless { it.isJsonNull }?.asString ?: "pending",
            json.getAsJsonObject("invitee")
                ?.get("phone_masked")?.takeUnless { it.isJsonNull }?.asString ?: masked,
            json.get("expires_at")?.takeUnless { it.isJsonNull }?.asString,
        )
    })

    // ───────────── 短信验证码 ─────────────

    /** 短信验证码发送结果；dev_code 可能为空。 */
    data class SmsResult(
        val sent: Boolean,
        val devCode: String?,
    )

    /**
     * 发送短信验证码，purpose 为验证码用途。
     */
    suspend fun sendSmsCode(context: Context, phone: String, purpose: String): Result<SmsResult> = mapError(runCatching {
        // Sent without a token through the unauthenticated post helper.
        val body = JsonObject().apply {
            addProperty("phone", phone)
            addProperty("purpose", purpose)
        }
        // sent defaults to false when the response has no data object or no sent field.
        val json = post("/api/auth/sms-code", body).getAsJsonObject("data") ?: JsonObject()
        SmsResult(
            sent = json.get("sent")?.asBoolean ?: false,
            devCode = json.get("dev_code")?.takeUnless { it.isJsonNull }?.asString,
        )
    })

    /**
     * 验证码登录：成功后保存 token、昵称与手机号，并请求旅程同步。
     */
    suspend fun loginBySms(context: Context, phone: String, code: String): Result<AuthResult> = mapError(runCatching {
        val body = JsonObject().apply {
            addProperty("phone", phone)
            addProperty("code", code)
        }
        // tokenOf looks for a non-blank token at the top level first, then inside data.
        val json = post("/api/auth/sms-login", body)
        val token = tokenOf(json) ?: throw ApiException("登录失败：未返回 token")
        // Nothing is stored unless a token was returned, and the token is saved before the
        // nickname and phone.
        saveToken(context, token)
        saveNickname(context, nicknameOf(json))
        savePhone(context, phone)
        // The sync request comes after the token is stored, so it runs with the new login in
        // place.
        JourneyStore.requestServerSync()
        AuthResult(token, nicknameOf(json))
    })

    /**
     * 账号密码登录：账号即手机号，role 固定为 patient。
     */
    suspend fun loginByPassword(context: Context, phone: String, password: String): Result<AuthResult> = mapError(runCatching {
        // The phone number is sent as account, with role set to patient.
        val body = JsonObject().apply {
            addProperty("account", phone)
            addProperty("password", password)
            addProperty("role", "patient")
        }
        val json = post("/api/auth/login", body)
        val token = tokenOf(json) ?: throw ApiException("登录失败：未返回 token")
        saveToken(context, token)
        saveNickname(context, nicknameOf(json))
        savePhone(context, phone)
        JourneyStore.requestServerSync()
        AuthResult(token, nicknameOf(json))
    })

    /** 注册：成功后保存注册接口返回的 token。 */
    suspend fun register(
        context: Context,
        phone: String,
        code: String,
        password: String,
        nickname: String,
    ): Result<AuthResult> = mapError(runCatching {
        val body = JsonObject().apply {
            addProperty("account", phone)
            addProperty("password", password)
            addProperty("sms_code", code)
            addProperty("nickname", nickname)
        }
        // Unlike the two login calls, registration saves only the token, not the nickname or
        // phone.
        val json = post("/api/auth/register", body)
        val token = tokenOf(json) ?: throw ApiException("注册失败：未返回 token")
        saveToken(context, token)
        JourneyStore.requestServerSync()
        AuthResult(token, nicknameOf(json))
    })

    /**
     * nickname is whatever nicknameOf found and may be null.
     */
    data class AuthResult(val token: String, val nickname: String?)

    // ───────────── 线上版本检查 ─────────────

    /** 一条版本说明。后端字段：version_code / version_name / changelog / publish_date。 */
    data class ReleaseNote(
        val code: Int,
        val name: String,
        val note: String,
        val date: String?,
    )

    /**
     * 线上当前可下载版本 + 历史更新列表。
     *
     * hasUpdate：latestCode > currentCode
     */
    data class VersionInfo(
        val latestCode: Int,
        val latestName: String,
        val notes: String,
        val url: String,
        val force: Boolean,
        val history: List<ReleaseNote>,
    ) {
        // For example, latestCode 12 and currentCode 11 give true, and equal codes give false.
        fun hasUpdate(currentCode: Int): Boolean = latestCode > currentCode
    }

    suspend fun checkVersion(currentCode: Int): Result<VersionInfo> = mapError(runCatching {
        // Appending the current time in milliseconds makes each check URL unique, so an HTTP cache
        // cannot answer with an older result.
        val path = "/api/v1/versions/check?platform=$VERSION_PLATFORM&current_code=$currentCode&_t=${System.currentTimeMillis()}"
        // A response without a data object fails the whole check.
        val data = get(path).getAsJsonObject("data") ?: throw ApiException("版本信息为空")
        val history = ArrayList<ReleaseNote>()
        // A missing history array gives an empty list; each element must be a JSON object, and
        // entries keep the server's order.
        data.getAsJsonArray("history")?.forEach { el ->
            val o = el.asJsonObject
            history.add(
                ReleaseNote(
                    code = o.get("version_code")?.asInt ?: 0,
                    name = o.get("version_name")?.takeUnless { it.isJsonNull }?.asString.orEmpty(),
                    note = o.get("changelog")?.takeUnless { it.isJsonNull }?.asString.orEmpty(),
                    date = o.get("publish_date")?.takeUnless { it.isJsonNull }?.asString,
                )
            )
        }
        // A missing version_code gives 0, so hasUpdate is false for any positive currentCode. A
        // missing update_url falls back to the fixed download address.
        VersionInfo(
            latestCode = data.get("version_code")?.asInt ?: 0,
            latestName = data.get("version_name")?.takeUnless { it.isJsonNull }?.asString.orEmpty(),
            notes = data.get("changelog")?.takeUnless { it.isJsonNull }?.asString.orEmpty(),
            url = data.get("update_url")?.takeUnless { it.isJsonNull }?.asString
                ?: "https://app-host.example/download/app.apk",
            force = data.get("need_force")?.asBoolean ?: false,
            history = history,
        )
    })

    // ───────────── 内部：JSON HTTP ─────────────

    private fun tokenOf(json: JsonObject): String? =
        json.get("token")?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }
            ?: json.getAsJsonObject("data")?.get("token")?.takeUnless { it.isJsonNull }?.asString
                ?.takeIf { it.isNotBlank() }

    /**
     * Unlike tokenOf, a blank nickname is not filtered out, and the top-level field wins over the
     * one inside data.
     */
    private fun nicknameOf(json: JsonObject): String? =
        json.get("nickname")?.takeUnless { it.isJsonNull }?.asString
            ?: json.getAsJsonObject("data")?.get("nickname")?.takeUnless { it.isJsonNull }?.asString

    /**
     * No Authorization header is set here, so a 401 from these endpoints does not trigger the
     * auth-invalidation signal in execute().
     */
    private suspend fun post(path: String, body: JsonObject): JsonObject = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(BASE_URL + path)
            .post(gson.toJson(body).toRequestBody(JSON))
            .build()
        execute(request)
    }

    /**
     * Used only by checkVersion, which needs no token.
     */
    private suspend fun get(path: String): JsonObject = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(BASE_URL + path)
            .get()
            .build()
        execute(request)
    }

    /** 带 Bearer 的 GET：账号接口（/api/auth/me）走这里。 */
    internal suspend fun getWithAuth(path: String, token: String): JsonObject = withContext(Dispatchers.IO) {
        // The token is sent as given, after the "Bearer " prefix.
        val request = Request.Builder()
            .url(BASE_URL + path)
            .header("Authorization", "Bearer $token")
            .get()
            .build()
        execute(request)
    }

    /** 带 Bearer 的 PUT：修改资料 / 密码。 */
    internal suspend fun putWithAuth(path: String, token: String, body: JsonObject): JsonObject = withContext(Dispatchers.IO) {
        // Returns the parsed response; putWithAuth's callers either ignore it or read only
        // message.
        val request = Request.Builder()
            .url(BASE_URL + path)
            .header("Authorization", "Bearer $token")
            .put(gson.toJson(body).toRequestBody(JSON))
            .build()
        execute(request)
    }

    /** 带 Bearer 的 POST：注销账号 / 取消注销 / 家属邀请。 */
    internal suspend fun postWithAuth(path: String, token: String, body: JsonObject): JsonObject = withContext(Dispatchers.IO) {
        // Shared by account deletion, cancelling deletion and creating family invites.
        val request = Request.Builder()
            .url(BASE_URL + path)
            .header("Authorization", "Bearer $token")
            .post(gson.toJson(body).toRequestBody(JSON))
            .build()
        execute(request)
    }

    /**
     * Blocking call: it must run off the main thread, which the suspend helpers ensure by
     * switching to Dispatchers.IO. The response is always closed by use, even when an exception is
     * thrown.
     */
    internal fun execute(request: Request): JsonObject {
        client.newCall(request).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            // A body that is empty, not valid JSON or not a JSON object yields null here instead
            // of throwing.
            val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            if (!resp.isSuccessful) {
                // A refused Bearer token invalidates the login; MainActivity sends the user to login.
                if (resp.code == 401 && request.header("Authorization") != null) com.vellenex.app.AuthInvalidation.signal()
                // For example, a 400 response with {"detail":"x"} throws ApiException("x"), and a
                // 500 response with a non-JSON body throws the text that carries the HTTP code.
                val detail = json?.get("detail")?.takeUnless { it.isJsonNull }?.asString
                    ?: json?.get("error")?.takeUnless { it.isJsonNull }?.asString
                    ?: "请求失败（HTTP ${resp.code}）"
                throw ApiException(detail)
            }
            // A 2xx response whose body is not a JSON object is treated as a failure.
            return json ?: throw ApiException("响应为空")
        }
    }

    /**
     * Keeps ApiException and IOException as they are and wraps anything else. For example, an
     * IllegalStateException thrown by asInt on a non-numeric field becomes an ApiException with
     * its message, or with the generic network text when the message is null.
     */
    private fun <T> mapError(result: Result<T>): Result<T> = result.recoverCatching { error ->
        throw when (error) {
            is ApiException, is IOException -> error
            else -> ApiException(error.message ?: "网络异常")
        }
    }
}
