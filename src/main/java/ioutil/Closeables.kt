/*
 * Closes a possibly null Closeable and swallows any Exception it throws.
 */
package ioutil

import java.io.Closeable

object Closeables {
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}
