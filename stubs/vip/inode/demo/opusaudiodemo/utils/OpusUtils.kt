// Stand-in for the Opus decoder the ring SDK uses (vip.inode.demo.opusaudiodemo.utils.OpusUtils),
// written from the app's calls; not the library's code. No Opus codec is served, and the ring
// stand-in records no voice in Opus: its voice frames are plain 16-bit little-endian PCM, which this
// decoder passes through.
package vip.inode.demo.opusaudiodemo.utils

class OpusUtils private constructor() {

    private val decoders = mutableMapOf<Long, Pair<Int, Int>>()
    private var nextHandle = 1L

    /** A decoder for [sampleRate] Hz and [channels] channels; its handle is never 0. */
    @Synchronized
    fun createDecoder(sampleRate: Int, channels: Int): Long {
        val handle = nextHandle++
        decoders[handle] = sampleRate to channels
        return handle
    }

    /** Decodes one frame into [pcm]; returns the sample count, or 0 for an unknown handle or empty frame. */
    fun decode(handle: Long, frame: ByteArray, pcm: ShortArray): Int {
        if (handle !in decoders) return 0
        val n = minOf(frame.size / 2, pcm.size)
        for (i in 0 until n) {
            pcm[i] = ((frame[2 * i].toInt() and 0xff) or (frame[2 * i + 1].toInt() shl 8)).toShort()
        }
        return n
    }

    @Synchronized
    fun destroyDecoder(handle: Long) {
        decoders.remove(handle)
    }

    companion object {
        private val instance = OpusUtils()

        fun getInstance(): OpusUtils = instance
    }
}
