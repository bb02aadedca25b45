/*
 * An emitter with only a writable flag, false until set.
 */
package transports

import io.socket.emitter.Emitter

class PollingTransport : Emitter() {
    var writable = false
}
