/*
 * Reports success or failure of decoding Opus to PCM, with a file path.
 */
package com.evmero.protocol.listener.data

interface OnOpusDecode2PcmListener {
    fun onDecodeComplete(filePath: String?)
    fun onDecodeFailed(filePath: String?)
}
