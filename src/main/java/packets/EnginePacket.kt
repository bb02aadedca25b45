/*
 * A packet type name with optional data.
 */
package packets

class EnginePacket(val type: String, val data: Any?)
