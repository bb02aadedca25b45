/*
 * Forwards info messages to Android's Log.i under the given tag.
 */
package camerautil

import android.util.Log

object CameraLog {
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
