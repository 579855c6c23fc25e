/*
 * Callback contract that reports the result of a JH76 SN code operation as one EJH76SNCodeError
 * value.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.model.enums.EJH76SNCodeError

interface IJH76SNCodeOptListener : IListener {
     fun onJH76SNCodeOptResult(error: EJH76SNCodeError)
}
