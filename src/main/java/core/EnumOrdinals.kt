/*
 * Maps a 1-based number to a 0-based ordinal, so ordinal(1) is 0.
 */
package core

object EnumOrdinals {
    fun ordinal(e: Int) = e - 1
}
