/*
 * Holds the citation fields for one knowledge source.
 */
package com.vellenex.app.data.content

data class KnowledgeReference(
    val title: String,
    val organization: String,
    val year: Int,
    val urlOrDoi: String,
)
