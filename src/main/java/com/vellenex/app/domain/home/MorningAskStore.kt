package com.vellenex.app.domain.home

/** Guarda una sola pregunta pendiente hasta que alguien la consume; una pregunta
 *  vacía o en blanco se descarta. */
object MorningAskStore {
    @Volatile private var pending: String? = null
    fun mark(question: String) { pending = question.trim().takeIf { it.isNotBlank() } }
    /**
     * Returns the pending question once and clears it; later calls get null until the next mark.
     */
    fun consume(): String? = pending?.also { pending = null }
}
