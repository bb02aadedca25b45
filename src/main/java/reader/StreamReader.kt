/*
 * Wraps an InputStream, and release closes it.
 */
package reader

import java.io.InputStream

class StreamReader(val input: InputStream) {
    fun release() {
        input.close()
    }
}
