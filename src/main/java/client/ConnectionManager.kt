/*
 * Opens an EngineSocket to uri and reports the outcome to a CallbackTask: the socket's open event
 * calls back with null, and its error event calls back with the exception.
 */
package client

import callback.CallbackTask
import engine.EngineSocket
import io.socket.emitter.Emitter
import java.net.URI
import java.util.logging.Logger

class ConnectionManager(val uri: URI) : Emitter() {
    companion object {
        val logger: Logger = Logger.getLogger(ConnectionManager::class.java.name)
    }

    /**
     * Volatile, so a write from one thread is seen by the others.
     */
    @Volatile
    var skipReconnect = false
    val backoff = Backoff()

    class Backoff {
        var attempts = 0
    }

    fun open(callback: CallbackTask) {
        val socket = EngineSocket(uri)
        socket.on("open") { callback.call(null) }
        // it[0] is the error EngineSocket emits; a non-Exception argument would throw
        // ClassCastException here.
        socket.on("error") { callback.call(it[0] as Exception) }
        socket.open()
    }
}
