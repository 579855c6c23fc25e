/*
 * Holds one archive text entry with derived display strings.
 */
package com.vellenex.app.data.archive

data class LiteratureEntry(
    val id: String,
    val title: String,
    val book: String = "",
    val volume: String = "",
    val category: String = "",
    val text: String = ""
) {
    val source: String get() = listOf(book, volume, category).filter(String::isNotBlank).joinToString(" · ")
    /**
     * The first 70 characters, with newlines turned into spaces.
     */
    val brief: String get() = text.replace('\n', ' ').take(70)
}
