/*
 * Names four day periods: Morning, Day, Evening, plus a separate Any.
 */
package com.vellenex.app.data.model

enum class TimeWindow { Morning, Day, Evening, Any }
