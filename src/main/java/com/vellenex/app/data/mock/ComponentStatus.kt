/*
 * Three plain status values, Ready, Waiting and Blocked, with no fields.
 */
package com.vellenex.app.data.mock

enum class ComponentStatus { Ready, Waiting, Blocked }
