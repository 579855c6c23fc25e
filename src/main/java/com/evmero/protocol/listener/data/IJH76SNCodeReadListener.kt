/*
 * Callback contract that hands a listener the JH76SNCodeData produced by a JH76 SN code read.
 */
package com.evmero.protocol.listener.data

import com.evmero.protocol.listener.base.IListener
import com.evmero.protocol.model.datas.JH76SNCodeData

interface IJH76SNCodeReadListener : IListener {

     fun onJH76SNCodeRead(jh76SNCodeData: JH76SNCodeData)
}
