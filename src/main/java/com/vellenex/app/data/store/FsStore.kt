/*
 * Keeps the app's bookings, cart, orders, work orders, consults, prescriptions, tasks and case
 * progress as one immutable FsState in a StateFlow, and changes it only by swapping in a new copy.
 * Every mutator runs through patch or replace, which set the new value and then write bookings and
 * cart to SharedPreferences as JSON. Call init once with a Context to restore those two lists.
 * Until then, changes still reach the flow but nothing is saved. The other collections live only
 * in memory and start empty on each launch.
 */
package com.vellenex.app.data.store

import android.content.Context
import android.content.SharedPreferences
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskSource
import com.vellenex.app.data.model.TaskStatus
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

object FsStore {
  const val CART_QTY_MAX = 99
  private const val PREFS_NAME = "vellenex_store"
  private const val KEY_BOOKINGS = "bookings_json"
  private const val KEY_CART = "cart_json"
  private val gson = Gson()
  /**
   * Holds default state until init restores saved data. Readers see the default until then.
   */
  private val mutableState = MutableStateFlow(initialState())
  /**
   * Stays null until init runs. Every write goes through ?. on this field, so persistence quietly
   * does nothing before init.
   */
  private var storePrefs: SharedPreferences? = null

  fun init(context: Context) {
    storePrefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    val bookingsJson = storePrefs?.getString(KEY_BOOKINGS, null)
    bookingsJson?.let { raw ->
      runCatching {
        val restored = JsonParser.parseString(raw).asJsonArray.toList()
        // An empty saved array does not replace the state. After clearBookings, the next launch
        // still starts with whatever initialState holds.
        if (restored.isNotEmpty()) {
          mutableState.value = mutableState.value.copy(bookings = restored)
        }
      }
    }
    val cartJson = storePrefs?.getString(KEY_CART, null)
    cartJson?.let { raw ->
      runCatching {
        val type = object : TypeToken<List<CartItem>>() {}.type
        // orEmpty covers Gson returning null for a JSON null literal.
        val restored = gson.fromJson<List<CartItem>>(raw, type).orEmpty()
        if (restored.isNotEmpty()) {
          mutableState.value = mutableState.value.copy(cart = restored)
        }
      }
    }
  }

  fun clearLocal() {
    mutableState.value = initialState()
    // Wipes the whole preference file, not just the two keys, so anything else stored under
    // PREFS_NAME is lost too.
    storePrefs?.edit()?.clear()?.apply()
  }

  private fun persistBookings(bookings: List<JsonElement>) {
    storePrefs?.edit()?.putString(KEY_BOOKINGS, gson.toJson(bookings))?.apply()
  }

  private fun persistCart(cart: List<CartItem>) {
    storePrefs?.edit()?.putString(KEY_CART, gson.toJson(cart))?.apply()
  }

  val state: StateFlow<FsState> = mutableState
  /**
   * Same instance as state, exposed under a second name.
   */
  val flow: StateFlow<FsState> = mutableState

  val snapshot: FsState
    get() = mutableState.value

  /**
   * Runs selector on every state the StateFlow emits. A StateFlow skips a new value that is equal
   * to the current one.
   */
  fun <T> observe(selector: (FsState) -> T): Flow<T> = state.map { selector(it) }

  internal fun replace(next: FsState) {
    mutableState.value = next
    persistBookings(next.bookings)
    persistCart(next.cart)
  }

  private fun patch(transform: (FsState) -> FsState) {
    // Reads, transforms and writes the value as separate steps rather than with
    // MutableStateFlow.update.
    val next = transform(mutableState.value)
    mutableState.value = next
    persistBookings(next.bookings)
    persistCart(next.cart)
  }

  fun createWorkOrder(wo: JsonElement) {
    // New entries go at the front, so lists stay newest first. The same holds for orders,
    // sub-orders, bookings and consults.
    patch { it.copy(workOrders = listOf(wo) + it.workOrders) }
  }

  fun updateWorkOrderStatus(id: String, status: String) {
    patch { state ->
      state.copy(
        workOrders = state.workOrders.map { item ->
          mutateIfId(item, id) { addProperty("status", status) }
        },
      )
    }
  }

  fun createOrder(bundle: JsonElement) {
    patch { it.copy(orders = listOf(bundle) + it.orders) }
  }

  fun createSubOrder(sub: SubOrder) {
    patch { it.copy(subOrders = listOf(sub) + it.subOrders) }
  }

  fun updateSubOrderStatus(
    id: String,
    paymentStatus: PaymentStatus? = null,
    fulfillmentStatus: FulfillmentStatus? = null,
    refundStatus: RefundStatus? = null,
  ) {
    // A null argument keeps the current value, so this call cannot reset a status to null. An
    // unknown id leaves the list as it is.
    patch { state ->
      state.copy(
        subOrders = state.subOrders.map { sub ->
          if (sub.id != id) {
            sub
          } else {
            sub.copy(
              paymentStatus = paymentStatus ?: sub.paymentStatus,
              fulfillmentStatus = fulfillmentStatus ?: sub.fulfillmentStatus,
              refundStatus = refundStatus ?: sub.refundStatus,
            )
          }
        },
      )
    }
  }

  fun createBooking(b: JsonElement) {
    patch { it.copy(bookings = listOf(b) + it.bookings) }
  }

  /** 清空本地预约存储。 */
  fun clearBookings() {
    patch { it.copy(bookings = emptyList()) }
  }

  fun cancelBooking(id: String) {
    patch { state ->
      state.copy(
        bookings = state.bookings.map { item ->
          mutateIfId(item, id) { addProperty("status", "\u5df2\u53d6\u6d88") }
        },
      )
    }
  }

  fun checkInBooking(id: String) {
    patch { state ->
      state.copy(
        bookings = state.bookings.map { item ->
          mutateIfId(item, id) { addProperty("status", "\u5df2\u7b7e\u5230") }
        },
      )
    }
  }

  fun createConsult(e: JsonElement) {
    patch { it.copy(consults = listOf(e) + it.consults) }
  }

  fun createPrescription(rx: JsonElement) {
    patch { state ->
      val rid = objId(rx)
      // Skips a prescription whose id is already stored. One with no id, or a non-primitive id, is
      // always added.
      if (rid != null && state.prescriptions.any { objId(it) == rid }) {
        state
      } else {
        state.copy(prescriptions = listOf(rx) + state.prescriptions)
      }
    }
  }

  fun updatePrescriptionStatus(
    id: String,
    pharmacyReviewStatus: String? = null,
    clinicalValidity: String? = null,
    verificationStatus: String? = null,
    reviewNote: String? = null,
  ) {
    patch { state ->
      state.copy(
        prescriptions = state.prescriptions.map { rx ->
          mutateIfId(rx, id) {
            // Only the non-null arguments are written, so a partial update leaves other review
            // fields untouched.
            if (pharmacyReviewStatus != null) addProperty("pharmacy_review_status", pharmacyReviewStatus)
            if (clinicalValidity != null) addProperty("clinical_validity", clinicalValidity)
            if (verificationStatus != null) addProperty("verification_status", verificationStatus)
            if (reviewNote != null) addProperty("reviewNote", reviewNote)
          }
        },
      )
    }
  }

  fun checkInTask(id: String, done: Boolean, reason: String? = null) {
    patch { state ->
      state.copy(
        tasks = state.tasks.map { task ->
          if (task.id != id) {
            task
          } else if (done) {
            // Only the done branch sets source. A skipped task keeps its current source. A null
            // reason uses the fallback text in the note.
            task.copy(status = TaskStatus.Done, source = TaskSource.SelfReported, evidenceNote = "\u7528\u6237\u81ea\u62a5\u5df2\u5b8c\u6210")
          } else {
            task.copy(status = TaskStatus.Skipped, evidenceNote = "\u672a\u5b8c\u6210\u539f\u56e0\uff1a${reason ?: "\u672a\u586b\u5199"}")
          }
        },
      )
    }
  }

  fun isMallCartForbidden(productId: String, name: String = ""): Boolean {
    val pid = productId.lowercase()
    // Prefix checks are case-insensitive because pid is lowercased. The substring checks below use
    // the raw productId and name.
    if (pid.startsWith("drug-") || pid.startsWith("rx-") || pid.startsWith("dj-")) return true
    val text = "$productId $name"
    return text.contains("\u5904\u65b9\u836f") ||
      text.contains("\u4e2d\u836f\u996e\u7247") ||
      text.contains("\u6bd2\u6027\u996e\u7247") ||
      text.contains("\u4ee3\u714e") ||
      text.contains("\u914d\u65b9\u9897\u7c92")
  }

  fun addToCart(item: CartItem): Boolean {
    if (isMallCartForbidden(item.productId, item.name)) return false
    // Returns false without touching state for blocked products. Otherwise it always returns true,
    // even when the cap absorbs the added quantity.
    patch { state ->
      val safeQty = if (item.qty > 0) item.qty else 1
      val idx = state.cart.indexOfFirst { it.key == item.key }
      val cart = if (idx >= 0) {
        state.cart.map { entry ->
          if (entry.key != item.key) {
            entry
          } else {
            // Merges by key and caps at CART_QTY_MAX. For example, an entry with 98 plus an added
            // 3 becomes 99. Existing AI tags win, and incoming ones only fill blanks.
            entry.copy(
              qty = (entry.qty + safeQty).coerceAtMost(FsStore.CART_QTY_MAX),
              aiRecId = entry.aiRecId.ifBlank { item.aiRecId },
              aiScene = entry.aiScene.ifBlank { item.aiScene },
            )
          }
        }
      } else {
        // A new entry with qty 150 is stored as 99.
        state.cart + item.copy(qty = safeQty.coerceAtMost(FsStore.CART_QTY_MAX))
      }
      state.copy(cart = cart)
    }
    return true
  }

  fun removeFromCart(key: String) {
    patch { it.copy(cart = it.cart.filterNot { entry -> entry.key == key }) }
  }

  fun setCartQty(key: String, qty: Int) {
    patch { state ->
      val safeQty = qty.coerceIn(0, FsStore.CART_QTY_MAX)
      val cart = if (safeQty == 0) {
        state.cart.filterNot { entry -> entry.key == key }
      } else {
        state.cart.map { entry ->
          if (entry.key == key) entry.copy(qty = safeQty) else entry
        }
      }
      state.copy(cart = cart)
    }
  }

  fun clearCart() {
    patch { it.copy(cart = emptyList()) }
  }

  fun updateCaseProgress(
    caseId: String,
    subject: String? = null,
    goal: String? = null,
    stage: String? = null,
    status: String? = null,
    waiting: String? = null,
    nextAction: String? = null,
  ) {
    // An unmatched caseId leaves the list unchanged, and null arguments keep the existing fields.
    patch { state ->
      state.copy(
        caseProgress = state.caseProgress.map { item ->
          if (item.caseId != caseId) {
            item
          } else {
            item.copy(
              subject = subject ?: item.subject,
              goal = goal ?: item.goal,
              stage = stage ?: item.stage,
              status = status ?: item.status,
              waiting = waiting ?: item.waiting,
              nextAction = nextAction ?: item.nextAction,
            )
          }
        },
      )
    }
  }
}

// ── Seed / id / mutation helpers ─────────────────────────────────────────

internal fun initialState(): FsState = FsState()

/** Seed = previous bookings + new, de-duped (by id, else by JSON text) and order-stable. */
internal fun seed(state: FsState) {
    // Current bookings come first, so distinctBy keeps the stored copy when an incoming booking
    // has the same id. Every other field comes from the argument as given.
    val cur = FsStore.snapshot
    val mergedSeed =
        (cur.bookings + state.bookings).distinctBy { objId(it) ?: it.toString() }
    FsStore.replace(
        state.copy(bookings = mergedSeed),
    )
}

/**
 * The id must be a JSON primitive. A numeric 5 returns "5", and a missing, null or object id
 * returns null.
 */
internal fun objId(e: JsonElement): String? =
    (e as? JsonObject)?.get("id")?.takeIf { it.isJsonPrimitive }?.asString

/** Returns a deep copy of [e] with [block] applied when its id == [id]; otherwise returns it unchanged. */
internal fun mutateIfId(e: JsonElement, id: String, block: JsonObject.() -> Unit): JsonElement {
    // The cast below holds because a matching non-null id means e is a JsonObject.
    if (objId(e) != id) return e
    // Copying instead of editing in place keeps earlier FsState snapshots unchanged. It also gives
    // the new list an unequal element, so the StateFlow emits.
    val copy = (e as JsonObject).deepCopy()!!
    copy.block()
    return copy
}
