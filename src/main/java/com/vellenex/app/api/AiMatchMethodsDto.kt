/*
 * Holds a methods status with a note and path, each defaulting to empty.
 */
package com.vellenex.app.api

data class AiMatchMethodsDto(val status: String = "", val note: String = "", val path: String = "")
