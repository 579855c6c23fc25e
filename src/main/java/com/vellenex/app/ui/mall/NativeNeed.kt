/*
 * Immutable value pairing a key and label with a keyword list.
 */
package com.vellenex.app.ui.mall

internal data class NativeNeed(val key: String, val label: String, val keywords: List<String>)
