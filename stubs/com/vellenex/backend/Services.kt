/*
 * Part of the backend stand-in (see BackendServer): compliance registry and cross-border orders
 * (ComplianceApi; both the camelCase and the snake_case path sets its versions call), lab-report
 * and herb photo reading (LabVisionApi, HerbLensApi), confirmed evidence, and the catalog
 * (HttpTransport catalog/version, catalog/bundle).
 *
 * Photo reading: the stand-in has no vision model, so it answers from what it is given — the
 * image's size and type — with no items, as the clients' manual_fallback (the user enters the
 * values by hand). Cross-border tax is computed from the published positive list's rate (9.1%
 * composite rate when a category is not listed) against the yearly quota of the subject's orders.
 */
package com.vellenex.backend

import java.util.Base64

internal class Services(private val ids: Ids, private val catalog: Catalog) {
    /** Registry entries as the operator publishes them (empty until then; merchants, positive list and cross-border catalog come with the catalog bundle). */
    val credentials = ArrayList<Map<String, Any?>>()
    val merchants get() = catalog.entries("merchants")
    val positiveList get() = catalog.entries("positiveList")
    val crossBorderCatalog get() = catalog.entries("crossBorderCatalog")
    val citations = ArrayList<Map<String, Any?>>()
    val reports = ArrayList<Map<String, Any?>>()

    val crossBorderOrders = LinkedHashMap<String, MutableMap<String, Any?>>()
    val evidence = LinkedHashMap<String, Map<String, Any?>>()

    val yearLimitFen = 2_600_000
    val singleLimitFen = 500_000
    private val defaultRateBp = 910

    fun rateOf(category: String): Int =
        positiveList.firstOrNull { it["category"] == category }?.get("taxRateBp")?.toString()?.toDoubleOrNull()?.toInt() ?: defaultRateBp

    fun quota(subjectId: String): Map<String, Any> {
        val year = java.time.Year.now().toString()
        val used = crossBorderOrders.values.filter { it["subjectId"] == subjectId && it["year"] == year && it["status"] != "cancelled" }
            .sumOf { it["grossFen"] as Int }
        return mapOf(
            "year" to year, "usedFen" to used, "remainingFen" to (yearLimitFen - used).coerceAtLeast(0),
            "singleLimitFen" to singleLimitFen, "yearLimitFen" to yearLimitFen,
        )
    }

    fun quote(subjectId: String, category: String, grossFen: Int): Map<String, Any> {
        if (grossFen <= 0) badRequest("金额不正确")
        val rate = rateOf(category)
        val tax = (grossFen.toLong() * rate / 10_000).toInt()
        return mapOf("category" to category, "grossFen" to grossFen, "taxFen" to tax, "totalFen" to grossFen + tax, "rateBp" to rate, "quota" to quota(subjectId))
    }

    fun order(id: String) = crossBorderOrders[id] ?: notFound("跨境订单", id)
}

/** Base64 → decoded byte count, or 400 when the image is missing or not Base64. */
private fun imageBytes(c: Call): Int {
    val b64 = c.str("image_base64") ?: badRequest("缺少图片")
    return runCatching { Base64.getMimeDecoder().decode(b64).size }.getOrElse { badRequest("图片不是有效的 Base64") }
}

internal fun serviceRoutes(r: Router, state: BackendState) {
    val m = state.services

    // ── Catalog (HttpTransport) ──
    r.get("catalog/version") { _ -> ok(mapOf("version" to state.catalog.version)) }
    r.get("catalog/bundle") { _ ->
        ok(state.catalog.bundle ?: throw HttpError(404, "CATALOG_NOT_PUBLISHED", "目录尚未发布"))
    }

    // ── Compliance registry (public) ──
    fun items(list: List<Map<String, Any?>>) = ok(mapOf("items" to list))
    r.get("compliance/organizations/credentials") { c -> items(m.credentials.filter { c.q("orgId") == null || it["orgId"] == c.q("orgId") }) }
    r.get("compliance/credentials") { c -> items(m.credentials.filter { c.q("org_id") == null || it["orgId"] == c.q("org_id") }) }
    r.get("compliance/text-citations") { c -> val id = c.requireQ("textId"); items(m.citations.filter { it["textId"] == id }) }
    r.get("tcm/citations") { c -> val id = c.requireQ("text_id"); items(m.citations.filter { it["textId"] == id }) }

    // ── Compliance (signed in) ──
    r.get("compliance/health-reports") { c -> c.userId; val s = c.requireQ("subjectId"); items(m.reports.filter { it["subjectId"] == s }) }
    r.get("his/reports") { c -> c.userId; val s = c.requireQ("subject_id"); items(m.reports.filter { it["subjectId"] == s }) }
    fun merchant(seller: String) = ok(m.merchants.firstOrNull { it["name"] == seller || it["sellerCompanyName"] == seller } ?: notFound("商家", seller))
    r.get("compliance/merchants/resolve-by-seller") { c -> c.userId; merchant(c.requireQ("sellerCompanyName")) }
    r.get("merchants/by-seller/{seller}") { c -> c.userId; merchant(c.p("seller")) }

    // ── Cross-border ──
    for (prefix in listOf("cross-border", "crossborder")) {
        r.get("$prefix/positive-list") { c -> c.userId; items(m.positiveList) }
        r.get("$prefix/catalog") { c ->
            c.userId
            items(m.crossBorderCatalog.map { item ->
                val price = item["priceFen"]?.toString()?.toDoubleOrNull()?.toInt() ?: 0
                val rate = m.rateOf(item["positiveCategory"]?.toString().orEmpty())
                val tax = (price.toLong() * rate / 10_000).toInt()
                item + mapOf("taxRateBp" to rate, "taxFen" to tax, "totalFen" to price + tax)
            })
        }
        r.post("$prefix/quote") { c ->
            c.userId
            ok(m.quote(c.requireStr("customerSubjectId", "subject_id"), c.requireStr("category"), c.int("grossFen", "gross_fen") ?: badRequest("缺少金额")))
        }
        r.post("$prefix/orders") { c ->
            c.userId
            val subjectId = c.requireStr("customerSubjectId", "subject_id")
            val q = m.quote(subjectId, c.requireStr("category"), c.int("grossFen", "gross_fen") ?: badRequest("缺少金额"))
            val gross = q["grossFen"] as Int
            if (gross > m.singleLimitFen) conflict("SINGLE_LIMIT", "超过单次交易限额 ${yuan(m.singleLimitFen)} 元")
            @Suppress("UNCHECKED_CAST")
            if (gross > ((q["quota"] as Map<String, Any>)["remainingFen"] as Int)) conflict("YEAR_LIMIT", "超过年度交易限额")
            val id = state.ids.next("cbo")
            val order = mutableMapOf<String, Any?>(
                "orderId" to id, "orderNo" to "CB" + id.filter { it.isDigit() }, "subjectId" to subjectId, "year" to java.time.Year.now().toString(),
                "category" to q["category"], "grossFen" to gross, "taxFen" to q["taxFen"], "totalFen" to q["totalFen"],
                "status" to "awaiting_payment", "declarationNo" to null, "merchantName" to c.requireStr("merchantName", "merchant_name"),
                "customNotice" to "跨境商品按个人物品申报，订单未支付前不申报", "returnWarehouses" to emptyList<Any>(), "createdAt" to Clock.now(),
            )
            m.crossBorderOrders[id] = order
            created(order)
        }
        r.get("$prefix/orders") { c ->
            c.userId
            val s = c.requireQ("subjectId", "subject_id")
            items(m.crossBorderOrders.values.filter { it["subjectId"] == s }.reversed())
        }
        r.get("$prefix/orders/{id}") { c ->
            c.userId
            val o = m.order(c.p("id"))
            if (o["subjectId"] != c.requireQ("subjectId", "subject_id")) notFound("跨境订单", c.p("id"))
            ok(o)
        }
        for (refresh in listOf("status-refresh", "refresh")) r.post("$prefix/orders/{id}/$refresh") { c ->
            c.userId
            val o = m.order(c.p("id"))
            // Unpaid orders are never declared, so the upstream state stays as it is.
            val upstream = if (o["status"] == "awaiting_payment") "待支付，未申报" else o["status"].toString()
            ok(mapOf("orderId" to o["orderId"], "status" to o["status"], "upstreamState" to upstream, "checkedAt" to Clock.now()))
        }
    }
    r.get("cross-border/quota") { c -> c.userId; ok(m.quota(c.requireQ("subjectId"))) }
    r.get("crossborder/quotas") { c -> c.userId; ok(m.quota(c.requireQ("subject_id"))) }

    // ── Photo reading ──
    r.post("vision/lab-report") { c ->
        c.userId
        val started = System.nanoTime()
        val bytes = imageBytes(c)
        val mime = c.str("mime_type") ?: "image/jpeg"
        ok(
            mapOf(
                "provider" to "manual_fallback", "hospital" to null, "items" to emptyList<Any>(),
                "latency_ms" to (System.nanoTime() - started) / 1_000_000, "request_id" to state.ids.next("lv"),
                "user_must_confirm" to true, "error" to "no_vision_model",
                "note" to "已收到 $mime 图片（${bytes / 1024} KB），本服务不识别化验单，请手动录入各项数值",
            )
        )
    }
    r.post("vision/herb-identify") { c ->
        c.userId
        val started = System.nanoTime()
        val bytes = imageBytes(c)
        val mime = c.str("mime_type") ?: "image/jpeg"
        ok(
            mapOf(
                "provider" to "manual_fallback", "candidates" to emptyList<Any>(), "reason" to "本服务不识别药材图片",
                "safety" to "药材真伪与用法请以执业药师鉴别为准", "note" to "已收到 $mime 图片（${bytes / 1024} KB）",
                "latencyMs" to (System.nanoTime() - started) / 1_000_000, "error" to "no_vision_model",
            )
        )
    }
    r.post("evidence") { c ->
        c.userId
        val subjectId = c.requireStr("subject_id")
        val statement = c.requireStr("statement")
        val saved = state.commerce.once("evidence", c.idempotencyKey()) {
            val id = state.ids.next("evd")
            @Suppress("UNCHECKED_CAST")
            val body = gson.fromJson(c.bodyText, Map::class.java) as Map<String, Any?>
            (body + mapOf("evidence_id" to id, "subject_id" to subjectId, "statement" to statement, "created_at" to Clock.now()))
                .also { m.evidence[id] = it }
        }
        created(saved)
    }
}
