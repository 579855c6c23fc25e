/*
 * Lists the two platforms a value can name, Android and Ios.
 */
package com.vellenex.app.data.model

enum class Platform { Android, Ios }
