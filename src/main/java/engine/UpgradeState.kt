/*
 * Groups an EngineSocket with shared transport, cleanup and failure arrays.
 */
package engine

import transports.SocketTransport

class UpgradeState(
    val socket: EngineSocket,
    val transport: Array<SocketTransport?>,
    val cleanup: Array<Runnable>,
    val failed: BooleanArray,
)
