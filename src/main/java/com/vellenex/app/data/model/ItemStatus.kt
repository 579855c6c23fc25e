/*
 * Three item states (ready, waiting, blocked), with no display labels.
 */
package com.vellenex.app.data.model

enum class ItemStatus { Ready, Waiting, Blocked }
