/*
 * Records a named feature's support flag and scope, with a note that defaults to null.
 */
package com.vellenex.app.data.mock

data class AttachedFeature(
    val name: String,
    val supported: Boolean,
    val scope: String,
    val note: String? = null,
)
