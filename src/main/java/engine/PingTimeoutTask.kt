/*
 * Holds a reference to an EngineSocket, with no behaviour.
 */
package engine

class PingTimeoutTask(val socket: EngineSocket)
