/*
 * Runs one of two paired actions chosen by id: 15 opens a ConnectionManager with a callback, and
 * 20 sends packets on a SocketTransport. Any other id does nothing.
 */
package runner

import callback.CallbackTask
import client.ConnectionManager
import packets.EnginePacket
import transports.SocketTransport

class PairedTask(val id: Int, val first: Any?, val second: Any?) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (id) {
            15 -> (first as ConnectionManager).open(second as CallbackTask)
            20 -> (first as SocketTransport).send(second as Array<EnginePacket>)
        }
    }
}
