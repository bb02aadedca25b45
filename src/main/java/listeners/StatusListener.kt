/*
 * Holds an integer id, with no behaviour.
 */
package listeners

class StatusListener(val id: Int)
