/*
 * Offers exactly two sampling interval choices, ThirtySixty and Fixed60, and no other values.
 */
package com.vellenex.app.data.mock

enum class SamplingInterval { ThirtySixty, Fixed60 }
