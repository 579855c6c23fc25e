/*
 * Declares the unbind flow's stages, in ordinal order Confirm, Cleaning, Done.
 */
package com.vellenex.app.ui

enum class UnbindStep { Confirm, Cleaning, Done }
