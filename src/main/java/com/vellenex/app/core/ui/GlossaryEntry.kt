package com.vellenex.app.core.ui

/**
 * One glossary term with its plain-language meaning and where it appears.
 */
data class GlossaryEntry(
    val term: String,
    val plain: String,
    val where: String,
)
