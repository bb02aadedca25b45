/*
 * Holds one nullable payload of any type, with no behaviour.
 */
package holder

class DataHandle(val payload: Any?)
