/*
 * Declares the three states, Form, Paying and Success, that a flow can hold.
 */
package com.vellenex.app.ui

internal enum class Phase { Form, Paying, Success }
