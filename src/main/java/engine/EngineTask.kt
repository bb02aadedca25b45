/*
 * Holds one untyped subject value, with no behaviour.
 */
package engine

class EngineTask(val subject: Any?)
