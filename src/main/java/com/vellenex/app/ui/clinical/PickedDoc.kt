package com.vellenex.app.ui.clinical

/** A picked document attachment. */
data class PickedDoc(val name: String, val mime: String, val bytes: ByteArray)
