/*
 * Wraps consent records under the items key, defaulting to empty.
 */
package com.vellenex.app.api

data class ConsentListDto(
    val items: List<ConsentDto> = emptyList()
)
