/*
 * Pairs a key and title with an ordered list of body strings.
 */
package com.vellenex.app.data.content

data class KnowledgeSection(
    val key: String,
    val title: String,
    val body: List<String>,
)
