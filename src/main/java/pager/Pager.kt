/*
 * Holds page items, each with a sample buffer and a shared reference-counted Session, plus the
 * holder of the stream reader.
 */
package pager

import reader.StreamReader

class Pager(val pageItems: List<PageItem>, val readerHolder: ReaderHolder) {
    class PageItem(var session: Session?, val dispatcher: Runnable?) {
        var format: Any? = null
        val samples = ArrayList<ByteArray>()

        /**
         * Samples are always cleared, but format only when resetFormat is true.
         */
        fun reset(resetFormat: Boolean) {
            samples.clear()
            if (resetFormat) {
                format = null
            }
        }
    }

    class Session {
        var refCount = 1

        @Synchronized
        fun release(dispatcher: Runnable?) {
            // The dispatcher runs only on the release that brings the count from 1 to 0. Because
            // the method is synchronized, concurrent releases each count down exactly once.
            if (--refCount == 0) {
                dispatcher?.run()
            }
        }
    }

    class ReaderHolder(var reader: StreamReader?, var input: Any?)
}
