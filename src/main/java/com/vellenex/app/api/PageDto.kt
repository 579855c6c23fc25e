package com.vellenex.app.api

/** Generic paged response. */
data class PageDto<T>(val items: List<T>)
