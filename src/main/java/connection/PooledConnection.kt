/*
 * A pooled socket with its idle timestamp and weak allocation references.
 */
package connection

import java.lang.ref.Reference
import java.net.Socket

class PooledConnection(val socket: Socket) {
    var idleAtNanos = Long.MAX_VALUE
    val allocations = ArrayList<Reference<Any>>()
}
