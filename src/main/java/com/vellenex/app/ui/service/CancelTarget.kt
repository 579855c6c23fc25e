/*
 * Holds what a cancel confirmation shows and the action run on confirm.
 */
package com.vellenex.app.ui.service

data class CancelTarget(val title: String, val whenText: String, val onConfirm: () -> Unit)
