/*
 * Defines the five states an item can take, Pending through Unsupported.
 */
package com.vellenex.app.ui.health

internal enum class ItemState { Pending, Measuring, Done, Failed, Unsupported }
