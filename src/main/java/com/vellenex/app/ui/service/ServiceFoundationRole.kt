/*
 * Three roles, each with an integer priority running from 0 for Foundation to 2 for Disease.
 */
package com.vellenex.app.ui.service

enum class ServiceFoundationRole(val priority: Int) { Foundation(0), Support(1), Disease(2) }
