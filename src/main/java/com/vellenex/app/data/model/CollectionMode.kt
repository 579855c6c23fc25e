/*
 * Two fixed modes, Realtime and History, with no attached data.
 */
package com.vellenex.app.data.model

enum class CollectionMode { Realtime, History }
