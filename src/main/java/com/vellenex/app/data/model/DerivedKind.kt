/*
 * Two fixed kinds, Measured or VendorDerived, carrying no fields.
 */
package com.vellenex.app.data.model

enum class DerivedKind { Measured, VendorDerived }
