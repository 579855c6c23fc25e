/*
 * Lists five payment states, from Unpaid through Refunded, plus Unknown.
 */
package com.vellenex.app.data.model

enum class PaymentStatus { Unpaid, Paid, Refunding, Refunded, Unknown }
