/*
 * Four fixed tone values with no fields, kept in declaration order.
 */
package com.vellenex.app.data.mock

enum class VerdictTone { Jade, Gold, Red, Gray }
