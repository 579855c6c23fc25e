/*
 * Wraps one transport call's outcome as either nullable JSON data or a coded error.
 */
package com.vellenex.app.data.transport

import com.google.gson.JsonElement

/** Result of one transport invocation. */
sealed interface FsResult {
    data class Ok(val data: JsonElement?) : FsResult
    data class Err(val code: String, val message: String, val offline: Boolean) : FsResult
}
