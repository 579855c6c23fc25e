/*
 * Support contact details, each optional and null when not supplied.
 */
package com.vellenex.app.api

data class SupportDto(val phone: String? = null, val wechat: String? = null, val hours: String? = null)
