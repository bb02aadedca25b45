/*
 * Process-wide orientation, used by WeMediaManager as the recording rotation in degrees.
 */
package camerautil

object CameraState {
    var orientation = 0
}
