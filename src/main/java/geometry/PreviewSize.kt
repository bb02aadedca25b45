/*
 * A width and height pair with value equality.
 */
package geometry

data class PreviewSize(val width: Int, val height: Int)
