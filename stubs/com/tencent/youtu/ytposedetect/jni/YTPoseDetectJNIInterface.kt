// Stand-in for the native YouTu pose-detect SDK (not rebuilt): only the members this project calls.
package com.tencent.youtu.ytposedetect.jni

import android.util.Log

object YTPoseDetectJNIInterface {
    var recordingDone = false

    @JvmStatic
    fun nativeLog(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun isRecordingDone() = recordingDone
}
