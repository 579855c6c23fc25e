/*
 * Two-state connection flag, Connected or Disconnected, carrying no extra data.
 */
package com.vellenex.app.data.model

enum class ConnectionStatus { Connected, Disconnected }
