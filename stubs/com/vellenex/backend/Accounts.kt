/*
 * Stand-in for the account host (app-host.example, /api/...), read by ProductionApi: SMS codes
 * (given back as dev_code), SMS / password login and registration, the profile, password,
 * account deletion, family invites and the version check. Part of the backend stand-in
 * (see BackendServer).
 */
package com.vellenex.backend

import java.security.SecureRandom
import java.util.UUID

/**
 * Keeps accounts, bearer tokens and pending SMS codes in memory for the account routes that
 * accountRoutes registers. SMS sign-in runs these steps in order. First, issueCode makes a code,
 * which comes back as dev_code. Next, takeCode removes the code only when it matches. Then open
 * finds the account by phone, or creates one with id byPhone.size + 10001. Last, session returns a
 * random token that userOf later maps back to the user id. Phones are cut to digits and must be 1
 * followed by ten digits. The version check reports the highest-coded release for the platform.
 */
class Accounts internal constructor(private val ids: Ids) {
    class Account(val userId: Int, val phone: String) {
        var nickname: String? = null
        var gender: String? = null
        var age: Int? = null
        var password: String? = null
        var deletionRequestedAt: String? = null
    }

    private val random = SecureRandom()
    private val byPhone = LinkedHashMap<String, Account>()
    private val tokens = HashMap<String, Int>()
    private val smsCodes = HashMap<String, String>()
    internal val invites = ArrayList<Map<String, Any?>>()

    fun userOf(token: String): Int? = tokens[token]
    fun account(userId: Int): Account = byPhone.values.first { it.userId == userId }

    internal fun issueCode(phone: String): String =
        "%06d".format(random.nextInt(1_000_000)).also { smsCodes[phone] = it }

    /** Checks and uses up the code last sent to [phone]. */
    internal fun takeCode(phone: String, code: String) {
        val expected = smsCodes[phone] ?: badRequest("请先获取验证码", "SMS_CODE_MISSING")
        if (expected != code.trim()) badRequest("验证码错误", "SMS_CODE_INVALID")
        smsCodes.remove(phone)
    }

    internal fun accountOf(phone: String): Account? = byPhone[phone]

    internal fun open(phone: String): Account = byPhone.getOrPut(phone) { Account(byPhone.size + 10001, phone) }

    internal fun session(account: Account): String = UUID.randomUUID().toString().also { tokens[it] = account.userId }
}

private val PHONE = Regex("^1\\d{10}$")

internal fun accountRoutes(r: Router, state: BackendState) {
    val accounts = state.accounts

    fun phoneOf(call: Call, vararg names: String): String {
        val phone = call.requireStr(*names).filter { it.isDigit() }
        if (!PHONE.matches(phone)) badRequest("手机号格式不正确")
        return phone
    }

    fun authReply(account: Accounts.Account, token: String) = ok(
        mapOf(
            "token" to token,
            "nickname" to account.nickname,
            "data" to mapOf("token" to token, "user_id" to account.userId, "nickname" to account.nickname, "phone" to account.phone),
        )
    )

    r.post("/api/auth/sms-code") { c ->
        val phone = phoneOf(c, "phone")
        val purpose = c.str("purpose") ?: "login"
        val code = accounts.issueCode(phone)
        ok(mapOf("data" to mapOf("sent" to true, "purpose" to purpose, "dev_code" to code, "expires_in" to 300)))
    }

    r.post("/api/auth/sms-login") { c ->
        val phone = phoneOf(c, "phone")
        accounts.takeCode(phone, c.requireStr("code"))
        val account = accounts.open(phone)
        authReply(account, accounts.session(account))
    }

    r.post("/api/auth/login") { c ->
        val phone = phoneOf(c, "account", "phone")
        val account = accounts.accountOf(phone)
        if (account?.password == null || account.password != c.requireStr("password")) {
            throw HttpError(401, "BAD_CREDENTIALS", "账号或密码错误")
        }
        authReply(account, accounts.session(account))
    }

    r.post("/api/auth/register") { c ->
        val phone = phoneOf(c, "account", "phone")
        val password = c.requireStr("password")
        if (password.length < 6) badRequest("密码至少 6 位")
        if (accounts.accountOf(phone)?.password != null) conflict("ACCOUNT_EXISTS", "该手机号已注册，请直接登录")
        accounts.takeCode(phone, c.requireStr("sms_code", "code"))
        val account = accounts.open(phone)
        account.password = password
        account.nickname = c.str("nickname") ?: account.nickname
        authReply(account, accounts.session(account))
    }

    fun meOf(a: Accounts.Account) = mapOf(
        "user_id" to a.userId, "phone" to a.phone, "nickname" to a.nickname, "gender" to a.gender, "age" to a.age,
        "deletion_requested_at" to a.deletionRequestedAt,
    )

    r.get("/api/auth/me") { c -> ok(mapOf("data" to meOf(accounts.account(c.userId)))) }

    r.put("/api/user/profile") { c ->
        val a = accounts.account(c.userId)
        val name = c.requireStr("name", "nickname").trim()
        if (name.isEmpty()) badRequest("昵称不能为空")
        val age = c.int("age")
        if (age != null && age !in 0..150) badRequest("年龄不正确")
        a.nickname = name
        c.str("gender")?.let { a.gender = it }
        if (age != null) a.age = age
        ok(mapOf("message" to "资料已保存", "data" to meOf(a)))
    }

    r.put("/api/user/password") { c ->
        val a = accounts.account(c.userId)
        val newPassword = c.requireStr("new_password")
        if (newPassword.length < 6) badRequest("新密码至少 6 位")
        // An account opened by SMS has no password yet; its first one needs no old password.
        if (a.password != null && a.password != c.str("old_password")) badRequest("原密码错误", "BAD_CREDENTIALS")
        a.password = newPassword
        ok(mapOf("message" to "密码已更新"))
    }

    r.post("/api/user/delete") { c ->
        val a = accounts.account(c.userId)
        if (a.deletionRequestedAt == null) a.deletionRequestedAt = Clock.now()
        ok(mapOf("message" to "账号注销已提交，30 天内可登录取消", "data" to mapOf("scheduled_at" to a.deletionRequestedAt, "effective_at" to Clock.plusDays(30))))
    }

    r.post("/api/user/delete/cancel") { c ->
        val a = accounts.account(c.userId)
        if (a.deletionRequestedAt == null) conflict("NOT_SCHEDULED", "账号没有待生效的注销申请")
        a.deletionRequestedAt = null
        ok(mapOf("message" to "账号注销已取消"))
    }

    r.post("/api/family-invites") { c ->
        val a = accounts.account(c.userId)
        val invitee = c.json.getAsJsonObject("invitee") ?: badRequest("缺少被邀请人")
        val masked = invitee.get("phone_masked").textOrNull() ?: badRequest("缺少被邀请人手机号")
        val relationship = c.requireStr("relationship")
        val scopes = c.json.getAsJsonArray("scopes")?.map { it.asString }.orEmpty()
        if (scopes.isEmpty()) badRequest("至少选择一项共享范围")
        val invite = mapOf(
            "invite_id" to state.ids.next("inv"),
            "inviter_user_id" to a.userId,
            "status" to "pending",
            "invitee" to mapOf("phone_masked" to masked, "name_masked" to invitee.get("name_masked").textOrNull()),
            "relationship" to relationship,
            "scopes" to scopes,
            "message" to c.str("message"),
            "created_at" to Clock.now(),
            "expires_at" to Clock.plusDays(7),
        )
        accounts.invites += invite
        created(mapOf("data" to invite))
    }

    r.get("/api/v1/versions/check") { c ->
        val platform = c.requireQ("platform")
        val current = c.requireQ("current_code").toIntOrNull() ?: badRequest("current_code 不是整数")
        val releases = state.catalog.releases(platform)
        val latest = releases.maxByOrNull { it.code }
        ok(
            mapOf(
                "data" to mapOf(
                    "platform" to platform,
                    "version_code" to (latest?.code ?: current),
                    "version_name" to latest?.name,
                    "changelog" to latest?.notes,
                    "update_url" to latest?.url,
                    "need_force" to (latest?.force == true && latest.code > current),
                    "history" to releases.sortedByDescending { it.code }.map {
                        mapOf("version_code" to it.code, "version_name" to it.name, "changelog" to it.notes, "publish_date" to it.date)
                    },
                )
            )
        )
    }
}
