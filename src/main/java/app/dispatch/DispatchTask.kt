/*
 * Runs one of many unrelated jobs, chosen by taskId in run(). Each case casts target to the type
 * it needs, so a mismatched id and target fails with a ClassCastException when the task runs. The
 * jobs include encoding video frames, stepping through face-verification checks, scaling the
 * camera preview, drawer, pager and scroll UI work, a task-queue worker loop, connection-pool
 * cleanup and socket engine transport events. Several cases queue further work through a
 * DispatchTask: case 24 posts id 23 with this task as its target, case 21 runs a nested
 * DispatchTask, and case 12 reposts itself each animation frame. Cases 9 and 17 loop until a stop
 * condition, so they hold their thread for as long as they run.
 */
package app.dispatch

import actionbar.MenuHost
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.media.MediaCodec
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import autoscroll.AutoScroller
import callback.CallbackTask
import camerasession.SessionTask
import camerautil.CameraLog
import camerautil.CameraState
import client.ConnectionManager
import client.ReconnectTask
import com.bumptech.glide.RequestManager
import com.google.android.material.textfield.TextInputLayout
import com.tencent.cloud.huiyansdkface.facelight.ui.widget.HeadBorderView
import com.tencent.cloud.huiyansdkface.wecamera.view.CameraSurfaceView
import com.tencent.youtu.ytposedetect.jni.YTPoseDetectJNIInterface
import connection.PooledConnection
import connpool.ConnectionRecycler
import core.EnumOrdinals
import core.ReferenceWatcher
import dragging.DragController
import drawer.DrawerHost
import drawer.DrawerLayoutParams
import engine.EngineSocket
import engine.EngineTask
import engine.PingTimeoutTask
import engine.UpgradeState
import eventloop.EventLoop
import executors.KycExecutors
import geometry.PreviewSize
import holder.DataHandle
import ioutil.Closeables
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.Buffer
import java.util.ArrayDeque
import java.util.logging.Level
import listeners.StatusListener
import log.KycLogger
import media.WeMediaCodec
import media.WeMediaManager
import menu.OptionsMenu
import packets.EnginePacket
import pager.Pager
import posedetect.PoseDetectSession
import refs.TrackedReference
import report.KycReporter
import runner.PairedTask
import scaling.ScaleSwitchMap
import tasklog.TaskLogs
import tasks.TaskScheduler
import trace.VerifyTrace
import transports.PollingTransport
import transports.SocketTransport
import ui.ViewHolderHost
import util.Helpers
import verify.CountDownTask
import verify.FaceVerifyStatus
import verify.VerifySdk
import widget.TextHolder

/**
 * Runnable that picks one of several small jobs by [taskId] and runs it on [target].
 */
class DispatchTask(
    val taskId: Int,
    val target: Any?,
) : Runnable {

    /**
     * Queues a DispatchTask with id 23 on the event loop's next tick and passes this task as its
     * target. Id 23 then reads this task's own target as a SocketTransport, so the drain event
     * fires later instead of inside the current call.
     */
    private fun repost() {
        EventLoop.nextTick(DispatchTask(23, this))
    }

    /**
     * Reached only through case 23, whose target is the DispatchTask queued by repost, so the
     * transport is one level deeper, as that task's target. The transport is marked writable
     * before drain is emitted, so listeners that react to the event can write right away.
     */
    private fun drainHandler() {
        val transport = (target as DispatchTask).target as SocketTransport
        transport.writable = true
        transport.emit("drain")
    }

    /**
     * Assigning the current text back goes through the setter again, so the view redoes its text
     * handling without any change in content.
     */
    private fun refreshText() {
        val tv = target as TextView
        tv.text = tv.text
    }

    /**
     * Rebuilds the panel menu from the window callback: clear, create, then prepare. If either
     * callback refuses, the menu is cleared again, so a rejected menu ends up empty rather than
     * half built. When the menu is an OptionsMenu, item updates are paused for the rebuild and
     * resumed in finally, even if a callback throws.
     */
    private fun rebuildMenu() {
        val menuHost = target as MenuHost
        val delegate = menuHost.windowCallback
        val menu = menuHost.menu
        val optionsMenu = menu as? OptionsMenu
        optionsMenu?.pauseItemUpdates()
        try {
            menu.clear()
            // Because || short-circuits, onPreparePanel is not called when onCreatePanelMenu
            // returns false.
            if (!delegate.onCreatePanelMenu(0, menu) || !delegate.onPreparePanel(0, null, menu)) {
                menu.clear()
            }
        } finally {
            optionsMenu?.resumeItemUpdates()
        }
    }

    /**
     * Slides the drawer on the host's edge gravity into a peek position where edgeSize pixels
     * show. It then closes the drawer on the other side and sends a cancel to every child once.
     */
    private fun peekDrawer() {
        val drawerHost = target as DrawerHost
        val edgeSize = drawerHost.dragger.edgeSize
        val gravity = drawerHost.absGravity
        val leftEdge = gravity == Gravity.LEFT
        val drawerLayout = drawerHost.drawer
        val drawerView: View?
        val drawerPeekDistance: Int
        if (leftEdge) {
            drawerView = drawerLayout.findDrawerWithGravity(Gravity.LEFT)
            // For a left drawer, the peek position is the left coordinate that leaves edgeSize
            // pixels on screen. With width 300 and edgeSize 20, left becomes -300 + 20 = -280. A
            // missing drawer gives 0 + edgeSize, but the null check below filters it out.
            drawerPeekDistance = (if (drawerView != null) -drawerView.width else 0) + edgeSize
        } else {
            drawerView = drawerLayout.findDrawerWithGravity(Gravity.RIGHT)
            // For a right drawer, the left edge goes edgeSize pixels in from the layout's right
            // side. For example, 1080 - 20 = 1060.
            drawerPeekDistance = drawerLayout.width - edgeSize
        }
        // Peeks only if the drawer is further out than the peek position (left of it for a left
        // drawer, right of it for a right drawer) and its lock mode is 0. A drawer already at or
        // past that point is left where it is.
        if (drawerView != null &&
            (leftEdge && drawerView.left < drawerPeekDistance || !leftEdge && drawerView.left > drawerPeekDistance) &&
            drawerLayout.getDrawerLockMode(drawerView) == 0
        ) {
            val lp = drawerView.layoutParams as DrawerLayoutParams
            drawerHost.dragger.smoothSlideViewTo(drawerView, drawerPeekDistance, drawerView.top)
            lp.isPeeking = true
            drawerLayout.invalidate()
            // The opposite drawer is found from the same gravity test, so opening a peek on one
            // side always asks the other side to close with animation.
            val otherDrawer = drawerLayout.findDrawerWithGravity(if (gravity == Gravity.LEFT) Gravity.RIGHT else Gravity.LEFT)
            if (otherDrawer != null) {
                drawerLayout.closeDrawer(otherDrawer, true)
            }
            // The flag is set at the end of this block, so while it stays true, later peeks skip
            // the cancel dispatch.
            if (!drawerLayout.mChildrenCanceledTouch) {
                val now = SystemClock.uptimeMillis()
                // A synthetic ACTION_CANCEL at (0, 0), using the current uptime as both its down
                // and event time. It goes to every child and is recycled only after the loop.
                val cancelMotionEvent = MotionEvent.obtain(
                    now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0
                )
                val count = drawerLayout.childCount
                for (i in 0 until count) {
                    drawerLayout.getChildAt(i).dispatchTouchEvent(cancelMotionEvent)
                }
                cancelMotionEvent.recycle()
                drawerLayout.mChildrenCanceledTouch = true
            }
        }
    }

    /**
     * remove() blocks until a reference is enqueued, and each one goes to onCleared. On interrupt
     * the flag is set again and the method returns.
     */
    private fun processReferenceQueue() {
        val watcher = target as ReferenceWatcher
        while (true) {
            try {
                while (true) {
                    watcher.onCleared(watcher.queue.remove() as TrackedReference)
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
                return
            }
        }
    }

    /**
     * Ids 23 to 28 delegate to the private helpers above. Any id outside 0 to 28, negative ones
     * included, falls to else and treats target as a ViewHolderHost.
     */
    override fun run() {
        when (taskId) {
            // Encodes one preview frame (the target's payload) when recording is enabled and not
            // yet finished. Once the shared frame counter passes maxVideoFrameNum, it marks
            // recording finished and may end the listener's live check instead of encoding.
            0 -> {
                val manager = WeMediaManager.instance
                val frame = (target as DataHandle).payload as ByteArray
                if (manager.recordEnabled) {
                    val codec = manager.codec
                    if (!codec.recordFinished) {
                        // videoFrameCount is static on WeMediaCodec and grows by one per queued
                        // frame below. Because the test is strict greater-than, a frame is still
                        // encoded while the count equals the maximum.
                        if (WeMediaCodec.videoFrameCount > codec.maxVideoFrameNum) {
                            KycLogger.info("WeMediaCodec", "onPreviewFrame*** mVideoFrameCount > MAX_VIDEO_FRAME_NUM,no more record")
                            codec.recordFinished = true
                            val listener = codec.listener
                            if (listener != null) {
                                KycLogger.debug("w", "onWbRecordFinish")
                                listener.fragment.verifyStatus.recordFinished = true
                                val curLiveCheck = listener.fragment.verifyStatus.currentLiveCheck
                                KycLogger.debug("w", "curLiveCheck=$curLiveCheck")
                                // The live check ends only for a matching type and step. Type "1"
                                // with current check 1 ends unless pose video is being recorded
                                // and is not done yet. Type "2" ends only at current check 2 with
                                // actCheckDone. Any other combination returns without ending it,
                                // but recordFinished is already true, so later frames skip
                                // encoding.
                                if (listener.fragment.liveCheckType.equals("1") && curLiveCheck == 1) {
                                    if (listener.fragment.sdk.settings.recordPoseVideo && !YTPoseDetectJNIInterface.isRecordingDone()) {
                                        return
                                    }
                                    KycLogger.info("w", "=================end silentCheck======================")
                                } else {
                                    if (!listener.fragment.liveCheckType.equals("2") || curLiveCheck != 2 || !listener.fragment.verifyStatus.actCheckDone) {
                                        return
                                    }
                                    KycLogger.info("w", "=================end actCheck======================")
                                }
                                listener.fragment.verifyStatus.endLiveCheck()
                            }
                        } else {
                            // The buffer arrays are read before dequeuing because the indices
                            // returned by the dequeue calls index into these arrays.
                            val inputBuffers = codec.mediaCodec.inputBuffers
                            val outputBuffers = codec.mediaCodec.outputBuffers
                            try {
                                // Waits up to 10000 microseconds (10 ms) for a free input buffer.
                                // A negative index means none was free, and the frame is dropped
                                // with an error log.
                                val inputBufferIndex = codec.mediaCodec.dequeueInputBuffer(10000L)
                                if (inputBufferIndex >= 0) {
                                    (inputBuffers[inputBufferIndex] as Buffer).clear()
                                    // Fills codec.frameBuffer from the raw frame, passing the
                                    // source size, rotation, front-camera flag and output size.
                                    // The whole frameBuffer is then copied into the input buffer.
                                    codec.converter.convert(
                                        frame, codec.frameBuffer, codec.width, codec.height,
                                        codec.rotationDegrees, codec.isFrontCamera, codec.outputWidth, codec.outputHeight
                                    )
                                    val inputBuffer = inputBuffers[inputBufferIndex]
                                    val converted = codec.frameBuffer
                                    inputBuffer.put(converted, 0, converted.size)
                                    // The queued size is the buffer's position after put, which is
                                    // the number of bytes written since clear(). The timestamp is
                                    // System.nanoTime converted to microseconds, the unit
                                    // MediaCodec expects.
                                    codec.mediaCodec.queueInputBuffer(
                                        inputBufferIndex,
                                        0,
                                        inputBuffers[inputBufferIndex].position(),
                                        System.nanoTime() / 1000L,
                                        0
                                    )
                                    val bufferInfo = MediaCodec.BufferInfo()
                                    // Output is polled with a zero timeout, so only output that is
                                    // already ready gets drained. Encoded data for this frame may
                                    // come out on a later call.
                                    var outputBufferIndex: Int = codec.mediaCodec.dequeueOutputBuffer(bufferInfo, 0L)
                                    WeMediaCodec.videoFrameCount++
                                    KycLogger.debug("WeMediaCodec", "video frame count=" + WeMediaCodec.videoFrameCount)
                                    // Drains every ready output buffer. Each one is copied out,
                                    // written to codec.output and released back to the codec
                                    // before the next dequeue.
                                    while (outputBufferIndex >= 0) {
                                        val outputBuffer = outputBuffers[outputBufferIndex]
                                        val size = bufferInfo.size
                                        var outData = ByteArray(size)
                                        outputBuffer.get(outData)
                                        val first = outData[0].toInt()
                                        // Output that starts with the bytes 0, 0, 0, 1 followed by
                                        // 103 is kept as configData and is also written out as is.
                                        // Output with 101 after those four bytes is the branch
                                        // handled next.
                                        if (first == 0 && outData[1].toInt() == 0 && outData[2].toInt() == 0 && outData[3].toInt() == 1 && outData[4].toInt() == 103) {
                                            codec.configData = outData
                                        } else if (first == 0 && outData[1].toInt() == 0 && outData[2].toInt() == 0 && outData[3].toInt() == 1 && outData[4].toInt() == 101) {
                                            // Key frames are written with the stored codec config in front.
                                            val config = codec.configData
                                            // For example, 20 config bytes and a 5000-byte frame
                                            // give a 5020-byte array, with the config first.
                                            val keyframe = ByteArray(config.size + size)
                                            System.arraycopy(config, 0, keyframe, 0, config.size)
                                            System.arraycopy(outData, 0, keyframe, codec.configData.size, size)
                                            outData = keyframe
                                        }
                                        codec.output.write(outData)
                                        // With render set to false, the buffer goes back to the
                                        // codec without being rendered to a surface.
                                        codec.mediaCodec.releaseOutputBuffer(outputBufferIndex, false)
                                        outputBufferIndex = codec.mediaCodec.dequeueOutputBuffer(bufferInfo, 0L)
                                    }
                                } else {
                                    KycLogger.error("WeMediaCodec", "No buffer available !")
                                }
                            } catch (e: Exception) {
                                // Any failure drops this frame without rethrowing. The stack trace
                                // is captured as a string for KycLogger and also printed to
                                // standard error, and failures while closing the writers are only
                                // printed.
                                val sw = StringWriter()
                                val pw = PrintWriter(sw)
                                e.printStackTrace(pw)
                                val stackTrace = sw.toString()
                                try {
                                    sw.close()
                                    pw.close()
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                                KycLogger.error("WeMediaCodec", stackTrace)
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // Prepares the start of detection. It moves to step 2 when findFaceFirst is set, shows
            // both tip views and sets the recording frame budget.
            1 -> {
                val callback = target as DetectStartCallback
                val findFaceFirst = callback.owner.sdk.settings.findFaceFirst
                val fragment = callback.owner
                if (findFaceFirst) {
                    KycLogger.info("w", "setCurrentStep(FaceVerifyStatus.Status.FINDFACE)")
                    fragment.verifyStatus.setCurrentStep(2)
                }
                fragment.tipText.visibility = View.VISIBLE
                fragment.subTipText.visibility = View.VISIBLE
                KycLogger.debug("w", "initWbVideoRecord")
                fragment.recordVideo = false
                val recordWbVideo = fragment.config.recordWbVideo
                // 25 frames per second is the budget rate. With recordWbVideo on, maxFrameNum = 25
                // * seconds, so 2000 ms gives 2.0 * 25 = 50. Without it the default 25 goes
                // unused, because recordVideo stays false and the manager block is skipped.
                var maxFrameNum = 25
                if (recordWbVideo) {
                    KycLogger.debug("w", "record wbVideo")
                    fragment.recordVideo = true
                    val duration = fragment.sdk.settings.recordTimeMillis
                    KycLogger.info("w", "record time=$duration")
                    // Any duration above one second sets uploadLongVideo. Exactly 1000 ms does
                    // not.
                    if (duration > 1000L) {
                        KycLogger.debug("w", "upload longer wbVideo!")
                        fragment.uploadLongVideo = true
                    }
                    val num = duration / 1000.0f
                    // toInt truncates, so 1500 ms gives 1.5 * 25 = 37.5, stored as 37.
                    maxFrameNum = (25 * num).toInt()
                    KycLogger.debug("w", "num=$num,maxFameNum=$maxFrameNum")
                } else {
                    KycLogger.info("w", "not record wbVideo")
                }
                if (fragment.recordVideo) {
                    val manager = WeMediaManager.instance
                    KycLogger.info("WeMediaManager", "init")
                    // The manager gets one more than the computed budget, so 50 becomes 51.
                    manager.maxFrameNum = maxFrameNum + 1
                    KycLogger.info("WeMediaManager", "init maxFrameNum=" + manager.maxFrameNum)
                }
            }
            // Moves the light state from 1 to 2 and begins detection. In any other light state it
            // only logs a warning, so a repeated or late call changes nothing.
            2 -> {
                KycLogger.debug("w", "onDelayCalc")
                val callback = target as DelayCalcCallback
                val fragment = callback.fragment
                if (fragment.lightState == 1) {
                    fragment.switchLightState(2)
                    // When lockOrientation is set and an activity is attached, the requested
                    // orientation is pinned to SCREEN_ORIENTATION_LOCKED. A detached fragment
                    // skips the lock but still begins detection.
                    if (fragment.config.lockOrientation) {
                        VerifyTrace.mark()
                        KycLogger.debug("w", "lockScreenOri")
                        if (fragment.activity != null) {
                            KycLogger.debug(
                                "w", "getDefaultDisplay().getRotation():" +
                                        fragment.activity!!.windowManager.defaultDisplay.rotation
                            )
                            fragment.activity!!.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_LOCKED
                            KycLogger.debug(
                                "w",
                                "final getRequestedOrientation():" + fragment.activity!!.requestedOrientation
                            )
                        }
                    }
                    fragment.beginDetect()
                    Helpers.reportFragmentEvent(fragment, KycReporter.getInstance(), "facepage_reflect_delaycal", null, null)
                } else {
                    KycLogger.warn("w", "curLightState\uff1a" + fragment.lightState + ",cant switch to STATE_DETECT_DELAY")
                }
            }
            // Resizes the preview child so it keeps the preview's aspect ratio: FIT names make it
            // fit inside the view, CROP names make it cover the view. The child is then placed
            // with one of three alignments. A scaleType of 0 leaves the layout untouched.
            3 -> {
                val cameraView = target as CameraSurfaceView
                if (cameraView.scaleType != 0) {
                    val viewWidth = cameraView.width
                    val viewHeight = cameraView.height
                    val previewInfo = cameraView.previewInfo
                    var scaleResolution = previewInfo.size
                    // When preview and display rotation differ by 90 or 270 degrees, width and
                    // height are swapped to match what is shown. For example, 1280x720 at 90
                    // against a display at 0 becomes 720x1280.
                    if ((previewInfo.rotation - previewInfo.displayRotation) % 180 != 0) {
                        scaleResolution = PreviewSize(scaleResolution.height, scaleResolution.width)
                    }
                    // Only values 1 to 6 have names. Any other non-zero scaleType throws here,
                    // before any layout change.
                    val name = when (cameraView.scaleType) {
                        1 -> "FIT_START"
                        2 -> "FIT_CENTER"
                        3 -> "FIT_END"
                        4 -> "CROP_START"
                        5 -> "CROP_CENTER"
                        6 -> "CROP_END"
                        else -> throw NullPointerException()
                    }
                    // FIT example: preview 720x1280 in a 1080x1800 view gives targetHeight 1280 /
                    // (720 / 1080) = 1920. That is above 1800, so the width becomes 1080 / (1920 /
                    // 1800) = 1012 and the size is 1012x1800.
                    val scaleSize = if (name.startsWith("FIT")) {
                        val previewWidth = scaleResolution.width.toFloat()
                        val containerWidth = viewWidth.toFloat()
                        //以容器宽度为基准进行缩放
                        val targetHeight = (scaleResolution.height / (previewWidth / containerWidth)).toInt()
                        //如果该高度不大于容器高度，直接返回
                        if (targetHeight <= viewHeight) {
                            PreviewSize(viewWidth, targetHeight)
                        } else {
                            //否则，按容器高度为基准，以float进行缩放，最后转为int作为宽的结果
                            PreviewSize((containerWidth / (targetHeight.toFloat() / viewHeight)).toInt(), viewHeight)
                        }
                    } else {
                        // CROP example: the same preview in a 1080x1800 view gives 1920, which is
                        // at least 1800, so the size is 1080x1920 and overflows vertically.
                        val previewWidth = scaleResolution.width.toFloat()
                        val containerWidth = viewWidth.toFloat()
                        //以容器宽度为基准进行缩放
                        val targetHeight = (scaleResolution.height / (previewWidth / containerWidth)).toInt()
                        //如果该高度不小于容器高度，等比缩放
                        if (targetHeight >= viewHeight) {
                            PreviewSize(viewWidth, targetHeight)
                        } else {
                            // Here the preview is scaled up to the container height, giving a
                            // width larger than the container. For example, 1920 in a 1080x2400
                            // view gives 1080 / 0.8 = 1350, so the size is 1350x2400.
                            PreviewSize((containerWidth / (targetHeight.toFloat() / viewHeight)).toInt(), viewHeight)
                        }
                    }
                    CameraLog.info("CameraSurfaceView",
                        Helpers.formatPair("container layout size:width=", ",height=", viewWidth, viewHeight))
                    CameraLog.info("CameraSurfaceView", "preview size scale result:$scaleSize")
                    // Each padding is half the overflow on its axis. It is zero or negative for
                    // FIT, which insets the child, and zero or positive for CROP. Integer division
                    // rounds toward zero, so 1350 - 1080 = 270 gives 135.
                    val widthPadding = (scaleSize.width - viewWidth) / 2
                    val heightPadding = (scaleSize.height - viewHeight) / 2
                    val left: Int
                    val top: Int
                    val right: Int
                    val bottom: Int
                    // The layout group comes from ScaleSwitchMap, indexed by the scaleType
                    // ordinal, not from scaleType itself. In every group the child is centred
                    // horizontally. Values 1 and 6 also centre it vertically.
                    when (ScaleSwitchMap.values[EnumOrdinals.ordinal(cameraView.scaleType)]) {
                        1, 6 -> {
                            left = -widthPadding
                            right = viewWidth + widthPadding
                            bottom = viewHeight + heightPadding
                            top = -heightPadding
                        }
                        // Top-aligned: all vertical overflow goes below. A heightPadding of 135
                        // gives bottom = viewHeight + 270.
                        2, 4 -> {
                            left = -widthPadding
                            right = viewWidth + widthPadding
                            bottom = viewHeight + heightPadding * 2
                            top = 0
                        }
                        3, 5 -> {
                            left = -widthPadding
                            // Bottom-aligned: all vertical overflow goes above, so top = -2 *
                            // heightPadding and bottom stays at viewHeight.
                            top = heightPadding * -2
                            right = viewWidth + widthPadding
                            bottom = viewHeight
                        }
                        else -> {
                            // Any other map value gives an empty rect, so the child gets width and
                            // height 0.
                            right = 0
                            bottom = 0
                            top = 0
                            left = 0
                        }
                    }
                    // The rect is stored on the view and then copied into the child's FrameLayout
                    // params. Width and height come from the rect, and the margins from its top
                    // and left, which can be negative to push the child past the view's edges.
                    cameraView.childRect = Rect(left, top, right, bottom)
                    CameraLog.info("CameraSurfaceView",
                        "we camera view child rect size:" + cameraView.childRect.toShortString())
                    val childRect = cameraView.childRect
                    val child = cameraView.getChildAt(0)
                    val layoutParams = child.layoutParams as FrameLayout.LayoutParams
                    layoutParams.width = childRect.width()
                    layoutParams.height = childRect.height()
                    layoutParams.topMargin = childRect.top
                    layoutParams.leftMargin = childRect.left
                    child.layoutParams = layoutParams
                }
            }
            4 -> {
                val task = target as SessionTask
                task.handler.handle()
            }
            5 -> {
                // Clicks the end icon, then jumps its drawables to their current state so no
                // pressed-state transition is left running.
                val button = (target as TextInputLayout).endLayout.endIconView
                button.performClick()
                button.jumpDrawablesToCurrentState()
            }
            // Runs only when currentStatus is 4 and liveCheckOrder is non-null and non-empty. It
            // reads the digit at liveIndex, advances liveIndex, and starts the silent (1), action
            // (2) or light (3) check. Any other digit only updates currentLiveCheck. Once every
            // digit is used, it moves to step 6.
            6 -> {
                KycLogger.debug("FaceVerifyStatus", "checkNextLiveCheck")
                val outer = target as FaceVerifyStatus
                if (outer.liveCheckOrder != null && outer.currentStatus == 4) {
                    val counts = outer.liveCheckOrder.length
                    if (counts != 0) {
                        KycLogger.info("FaceVerifyStatus", "liveIndex=" + outer.liveIndex + "; counts=" + counts)
                        val liveIndex = outer.liveIndex
                        if (liveIndex < counts) {
                            // Each character must be a decimal digit, or parseInt throws
                            // NumberFormatException. For order "12", successive calls yield 1 and
                            // then 2, and a third call reaches the step 6 branch.
                            val actionNum = Integer.parseInt(outer.liveCheckOrder[liveIndex].toString())
                            outer.liveIndex++
                            if (counts - outer.liveIndex == 0) {
                                KycLogger.debug("FaceVerifyStatus", "last live check BEGIN!")
                            }
                            // liveIndex is already advanced here, so when no process is attached,
                            // that entry is used up without its check starting.
                            if (outer.liveCheckProcess == null) {
                                KycLogger.debug("FaceVerifyStatus", "setCurrentLiveCheck liveCheckProcess is null")
                            } else if (outer.currentStatus > 4) {
                                KycLogger.error("FaceVerifyStatus", "curStatus=" + outer.currentStatus + ",no need to update live.")
                            } else {
                                outer.currentLiveCheck = actionNum
                                // highestLiveCheck only grows. Each new maximum sets liveStepLimit
                                // to that value plus 40, so reaching check 3 sets 43.
                                if (outer.highestLiveCheck < outer.currentLiveCheck) {
                                    outer.highestLiveCheck = outer.currentLiveCheck
                                    outer.liveStepLimit = outer.highestLiveCheck + 40
                                }
                                if (actionNum != 1) {
                                    if (actionNum != 2) {
                                        if (actionNum == 3) {
                                            val fragment = outer.liveCheckProcess
                                            KycLogger.info("w", "=================start faceLight======================")
                                            // prepareFaceLight always runs, but if the SDK has
                                            // already finished verifying, nothing after it changes
                                            // the UI or starts detection.
                                            fragment.prepareFaceLight()
                                            if (fragment.sdk.verifyFinished) {
                                                KycLogger.warn("w", "before light,already finishVerify,RETURN")
                                            } else {
                                                KycReporter.getInstance()
                                                KycReporter.trackEvent(fragment.activity, "facepage_live_type", "light", null)
                                                fragment.resetTipViews()
                                                fragment.tipText.text = fragment.sdk.settings.texts.kyc_dimmer
                                                fragment.tipText.setTextColor(fragment.colorOf(R.color.kyc_light_tip))
                                                fragment.subTipText.setTextColor(fragment.colorOf(R.color.kyc_light_tip))
                                                if ("black" == fragment.config.colorTheme && fragment.hasBlackBackground) {
                                                    fragment.rootLayout.setBackgroundResource(R.drawable.kyc_black_bg)
                                                    fragment.titleText.setTextColor(fragment.colorOf(R.color.kyc_black_title))
                                                }
                                                fragment.lightBorderLayout.visibility = View.VISIBLE
                                                if (fragment.config.colorTheme.equals("custom")) {
                                                    fragment.lightBorderLayout.borderView.setBorderColor(fragment.colorOf(R.color.kyc_custom_border))
                                                } else {
                                                    fragment.lightBorderLayout.borderView.setBorderColor(fragment.colorOf(R.color.kyc_border))
                                                }
                                                // Light state 1 is the state that case 2 of this
                                                // dispatcher later moves to 2 before beginning
                                                // detection.
                                                fragment.switchLightState(1)
                                                val tracker = fragment.faceTracker
                                                if (tracker != null) {
                                                    val param = tracker.param
                                                    // The tracker's detection interval is -1 for the
                                                    // light check, while the action check below sets 20.
                                                    // The param object is read, changed and assigned
                                                    // back.
                                                    param.detInterval = -1
                                                    fragment.faceTracker.param = param
                                                }
                                                // Light detection is submitted to the background
                                                // executor, so it runs off the calling thread.
                                                val lightTask = LightDetectTask(fragment, 1)
                                                KycExecutors.background.submit(lightTask)
                                            }
                                        }
                                    } else {
                                        val fragment = outer.liveCheckProcess
                                        KycLogger.info("w", "=================start actDetect======================")
                                        Helpers.reportFragmentEvent(fragment, KycReporter.getInstance(), "facepage_live_type", "act", null)
                                        val tracker = fragment.faceTracker
                                        if (tracker != null) {
                                            val param = tracker.param
                                            param.detInterval = 20
                                            fragment.faceTracker.param = param
                                        }
                                        // actDetecting is set before pose detection is attempted.
                                        // It stays set even if actions is null or the start fails.
                                        fragment.verifyStatus.actDetecting = true
                                        val orientation = CameraState.orientation
                                        // activity!! throws if the fragment has no activity, which
                                        // happens before any pose session state is touched.
                                        fragment.activity!!.applicationContext
                                        val poseListener = fragment.poseListener
                                        val actTypes = fragment.config.actTypes
                                        val actions: IntArray?
                                        if (TextUtils.isEmpty(actTypes)) {
                                            KycLogger.error("ActType", "Input string is null or empty")
                                            actions = null
                                        } else if (actTypes.matches("\\d+".toRegex())) {
                                            actions = IntArray(actTypes.length)
                                            // Map each configured digit to its pose action code.
                                            for (i in 0 until actTypes.length) {
                                                val digit = actTypes[i] - '0'
                                                // Digits map 1 to 4, 2 to 1, 3 to 2, and any other
                                                // digit to 5. For example, "31" gives [2, 4].
                                                actions[i] = if (digit == 1) 4 else if (digit == 2) 1 else if (digit == 3) 2 else 5
                                            }
                                        } else {
                                            KycLogger.error("ActType", "Input string contains non-digit characters: " + actTypes)
                                            actions = null
                                        }
                                        // The start listener is installed first and cleared on
                                        // both outcomes of a start attempt. If poseListener or
                                        // actions is null, it stays installed.
                                        val startListener = StatusListener(6)
                                        YTPoseDetectJNIInterface.nativeLog("a", "[YTPoseDetectInterface.start] ---")
                                        PoseDetectSession.startListener = startListener
                                        if (poseListener != null) {
                                            PoseDetectSession.poseListener = poseListener
                                            if (actions != null) {
                                                PoseDetectSession.actions = actions
                                                // The session restarts its action sequence: index 0
                                                // and current action -1 are set before
                                                // prepareActions.
                                                PoseDetectSession.actionIndex = 0
                                                PoseDetectSession.currentAction = -1
                                                PoseDetectSession.prepareActions()
                                                // Starting needs at least one loaded model. Without
                                                // one, started becomes false and only a native log
                                                // records the failure. A process that is already
                                                // running is restarted with a warning log rather
                                                // than refused.
                                                if (PoseDetectSession.modelInitCount > 0) {
                                                    val process = PoseDetectSession.detectProcess
                                                    if (process.running) {
                                                        YTPoseDetectJNIInterface.nativeLog("FaceDetectProcess",
                                                            "Restart FaceDetect process. YTPoseDetectInterface.stop() should be called before the next start, or maybe camera's parameter may be setting wrong.")
                                                    }
                                                    process.orientation = orientation
                                                    process.running = true
                                                    YTPoseDetectJNIInterface.nativeLog("a",
                                                        "[YTPoseDetectInterface.noticeSuccess] ---")
                                                    KycLogger.debug("w", "PoseDetect start success!")
                                                    PoseDetectSession.startListener = null
                                                    PoseDetectSession.started = true
                                                } else {
                                                    YTPoseDetectJNIInterface.nativeLog("a",
                                                        "[YTPoseDetectInterface.noticeFailed] resultCode: 2 \r\nmessage: Not init model. \r\ntips: Call YTPoseDetectInterface.initModel() before.")
                                                    PoseDetectSession.startListener = null
                                                    PoseDetectSession.started = false
                                                }
                                            }
                                        }
                                        fragment.resetTipViews()
                                        val borderView: HeadBorderView
                                        val borderColor: Int
                                        // Both branches use headBorderView. Only the color
                                        // resource depends on whether colorTheme is "custom".
                                        if (fragment.config.colorTheme.equals("custom")) {
                                            borderView = fragment.headBorderView
                                            borderColor = fragment.colorOf(R.color.kyc_custom_border)
                                        } else {
                                            borderView = fragment.headBorderView
                                            borderColor = fragment.colorOf(R.color.kyc_border)
                                        }
                                        borderView.setBorderColor(borderColor)
                                    }
                                } else {
                                    val fragment = outer.liveCheckProcess
                                    KycLogger.info("w", "=================start silentCheck======================")
                                    KycReporter.getInstance()
                                    KycReporter.trackEvent(fragment.activity, "facepage_live_type", "silent", null)
                                    fragment.resetTipViews()
                                    val borderView: HeadBorderView
                                    val borderColor: Int
                                    if (fragment.config.colorTheme.equals("custom")) {
                                        borderView = fragment.headBorderView
                                        borderColor = fragment.colorOf(R.color.kyc_custom_border)
                                    } else {
                                        borderView = fragment.headBorderView
                                        borderColor = fragment.colorOf(R.color.kyc_border)
                                    }
                                    borderView.setBorderColor(borderColor)
                                    // With neither wbVideo nor pose video recording on, the silent
                                    // check ends at once. Otherwise detection begins and ending it
                                    // is left to other code, such as case 0 after the recording
                                    // limit.
                                    if (!fragment.config.recordWbVideo && !fragment.sdk.settings.recordPoseVideo) {
                                        KycLogger.info("w", "=================end silentCheck======================")
                                        fragment.verifyStatus.endLiveCheck()
                                    } else {
                                        fragment.beginDetect()
                                        fragment.tipText.text = fragment.sdk.settings.texts.kyc_confirming
                                    }
                                }
                            }
                        } else {
                            // Every entry of liveCheckOrder has been used, so the status moves on
                            // to step 6.
                            VerifyTrace.mark()
                            KycLogger.debug("FaceVerifyStatus", "already finish live check,goToUpload")
                            outer.setCurrentStep(6)
                        }
                    }
                }
            }
            // Resets every page item, releases and nulls any session it holds, then releases the
            // shared reader. Nulling the fields after release means a second run finds nothing
            // left to release. The reader input is cleared whether or not a reader existed.
            7 -> {
                val pager = target as Pager
                for (item in pager.pageItems) {
                    item.reset(true)
                    val session = item.session
                    if (session != null) {
                        session.release(item.dispatcher)
                        item.session = null
                        item.format = null
                    }
                }
                val readerHolder = pager.readerHolder
                val reader = readerHolder.reader
                if (reader != null) {
                    reader.release()
                    readerHolder.reader = null
                }
                readerHolder.input = null
            }
            8 -> {
                // Same re-assignment as refreshText, applied to the holder's TextView.
                val textView = (target as TextHolder).textView
                textView.text = textView.text
            }
            // Worker loop: it takes tasks from the scheduler under its lock and returns when
            // awaitTaskToRun gives null. Timing and logging happen only when FINE is loggable;
            // otherwise startedNanos stays -1 and is never read.
            9 -> while (true) {
                val jobQueue = target as TaskScheduler
                val job = synchronized(jobQueue) { jobQueue.awaitTaskToRun() }
                if (job == null) {
                    return
                }
                val queue = job.queue!!
                val loggable = TaskScheduler.logger.isLoggable(Level.FINE)
                val startedNanos: Long
                if (loggable) {
                    startedNanos = System.nanoTime()
                    TaskLogs.log(job, queue, "starting")
                } else {
                    startedNanos = -1L
                }
                try {
                    TaskScheduler.runTask(jobQueue, job)
                } catch (e: Throwable) {
                    try {
                        jobQueue.backend.executor.execute(this)
                        throw e
                    } finally {
                        if (loggable) {
                            TaskLogs.log(job, queue, "failed a run in " + TaskLogs.formatDuration(System.nanoTime() - startedNanos))
                        }
                    }
                }
                if (loggable) {
                    TaskLogs.log(job, queue, "finished run in " + TaskLogs.formatDuration(System.nanoTime() - startedNanos))
                }
            }
            // Starts a countdown with the turingTimeout value and half of it, e.g. 4000 and 2000.
            // This task is passed as the countdown's first argument.
            10 -> {
                val duration = VerifySdk.getInstance().settings.turingTimeout
                KycLogger.debug("TuringFaceHelper", "start count down get turingSdk Result time:$duration")
                CountDownTask(this, duration, duration / 2L, 1).start()
            }
            11 -> {
                val pager = target as ViewPager
                pager.setScrollState(0)
                pager.populate()
            }
            // One frame of auto scroll. While animating, it scrolls the list by a delta from the
            // ramp and reposts itself on the target view's next animation frame. It stops once the
            // ramp-down has elapsed or shouldAnimate returns false.
            12 -> {
                val host = target as AutoScroller
                if (host.animating) {
                    val needsReset = host.needsReset
                    val ramp = host.ramp
                    // On the first frame after a reset, the start and last-delta times are set to
                    // now, stopTime to -1 and stopValue to 0.5.
                    if (needsReset) {
                        host.needsReset = false
                        val t = AnimationUtils.currentAnimationTimeMillis()
                        ramp.startTime = t
                        ramp.stopTime = -1L
                        ramp.deltaTime = t
                        ramp.stopValue = 0.5f
                    }
                    // Stops once stopTime is set and rampDownDuration has passed since then:
                    // stopTime 1000 with a 500 ms ramp-down stops after 1500. A stopTime of -1
                    // never passes this test.
                    if (ramp.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration || !host.shouldAnimate()) {
                        host.animating = false
                    } else {
                        val needsCancel = host.needsCancel
                        val targetView = host.target
                        // The first frame after needsCancel is set sends one ACTION_CANCEL to the
                        // target view, then clears the flag.
                        if (needsCancel) {
                            host.needsCancel = false
                            val now = SystemClock.uptimeMillis()
                            val e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0)
                            targetView.onTouchEvent(e)
                            e.recycle()
                        }
                        // A deltaTime of 0 means the ramp's times were never set, so no elapsed
                        // time can be measured.
                        if (ramp.deltaTime == 0L) {
                            throw RuntimeException("Cannot compute scroll delta before calling start()")
                        }
                        val currentTime = AnimationUtils.currentAnimationTimeMillis()
                        val value = ramp.valueAt(currentTime)
                        val deltaTime = currentTime - ramp.deltaTime
                        ramp.deltaTime = currentTime
                        // value * 4 - 4 * value² equals 4v(1 - v), which is 0 at v 0 or 1 and
                        // peaks at 1 when v is 0.5. With 16 ms elapsed, v 0.25 (factor 0.75) and
                        // targetVelocity 0.5, dy = 16 * 0.75 * 0.5 = 6, truncated.
                        val dy = (deltaTime * (value * 4.0f + -4.0f * value * value) * ramp.targetVelocity).toInt()
                        host.listView.scrollListBy(dy)
                        targetView.postOnAnimation(this)
                    }
                }
            }
            13 -> {
                val manager = target as RequestManager
                manager.lifecycle.addListener(manager)
            }
            14 -> {
                (target as PairedTask).run()
            }
            15 -> {
                (target as DragController).setDragState(0)
            }
            // skipReconnect is checked before and after reconnect_attempt is emitted, so a
            // listener that sets it during the event cancels this attempt. Otherwise PairedTask 15
            // runs on the event loop with a CallbackTask 6 that wraps this task.
            16 -> {
                val reconnect = target as ReconnectTask
                if (!reconnect.manager.skipReconnect) {
                    ConnectionManager.logger.fine("attempting reconnect")
                    val manager = reconnect.manager
                    manager.emit("reconnect_attempt", manager.backoff.attempts)
                    if (!manager.skipReconnect) {
                        val openCallback = CallbackTask(6, this)
                        EventLoop.exec(PairedTask(15, manager, openCallback))
                    }
                }
            }
            // Scans the pool under its lock. Connections with allocations count as in use, and the
            // longest-idle one is found among the rest. If it has been idle at least
            // keepAliveDurationNs, or there are more idle connections than maxIdleConnections, it
            // is removed, its socket is closed and the scan repeats at once.
            17 -> while (true) {
                val pool = target as ConnectionRecycler
                val now = System.nanoTime()
                var delayNanos = 0L
                var longestIdleConnection: PooledConnection? = null
                var evict = false
                synchronized(pool) {
                    var longestNs = Long.MIN_VALUE
                    var idleCount = 0
                    var inUseCount = 0
                    for (connection in pool.connections as ArrayDeque<PooledConnection>) {
                        if (pool.pruneAndGetAllocationCount(connection, now) > 0) {
                            inUseCount++
                            continue
                        }
                        idleCount++
                        val idleNs = now - connection.idleAtNanos
                        if (idleNs > longestNs) {
                            longestNs = idleNs
                            longestIdleConnection = connection
                        }
                    }
                    delayNanos = pool.keepAliveDurationNs
                    // Otherwise it waits until the longest-idle connection would reach the limit:
                    // a 5-minute limit with 2 minutes idle waits 3 minutes. With only in-use
                    // connections it waits the full duration, and with an empty pool it clears
                    // cleanupRunning and returns.
                    if (longestNs < delayNanos && idleCount <= pool.maxIdleConnections) {
                        if (idleCount > 0) {
                            delayNanos -= longestNs
                        } else if (inUseCount <= 0) {
                            pool.cleanupRunning = false
                            delayNanos = -1L
                        }
                    } else {
                        pool.connections.remove(longestIdleConnection)
                        evict = true
                    }
                }
                if (evict) {
                    // The socket is closed after the lock is released, so the pool lock is not
                    // held during the close.
                    Closeables.closeQuietly(longestIdleConnection!!.socket)
                    delayNanos = 0L
                }
                if (delayNanos == -1L) {
                    return
                }
                if (delayNanos > 0L) {
                    // wait takes milliseconds plus leftover nanoseconds, so 2500000 ns becomes 2
                    // ms and 500000 ns. It runs inside synchronized(pool) because wait requires
                    // holding the monitor of the same object. An interrupt only ends the wait
                    // early, and the loop rescans.
                    val waitMS = delayNanos / 1000000L
                    val waitNS = delayNanos - 1000000L * waitMS
                    synchronized(pool) {
                        try {
                            (target as java.lang.Object).wait(waitMS, waitNS.toInt())
                        } catch (ignored: InterruptedException) {
                        }
                    }
                }
            }
            18 -> {
                // Closes the socket with reason "ping timeout" unless its readyState is already 4.
                val socket = (target as PingTimeoutTask).socket
                if (socket.readyState != 4) {
                    socket.onClose("ping timeout", null)
                }
            }
            19 -> {
                // Completes a transport upgrade unless it failed or the socket's readyState is 4.
                // The single-element arrays are the shared slots that hold the upgrade's flag,
                // cleanup and new transport.
                val upgrade = target as EngineTask
                val state = upgrade.subject as UpgradeState
                if (!state.failed[0] && 4 != state.socket.readyState) {
                    EngineSocket.logger.fine("changing transport and sending upgrade packet")
                    state.cleanup[0].run()
                    EngineSocket.setTransport(state.socket, state.transport[0])
                    val packets = arrayOf(EnginePacket("upgrade", null))
                    EventLoop.exec(PairedTask(20, state.transport[0], packets))
                    state.socket.emit("upgrade", state.transport[0])
                    // transport[0] is used by setTransport, the packet task and the upgrade event
                    // before it is cleared here.
                    state.transport[0] = null
                    val engineSocket = state.socket
                    engineSocket.upgrading = false
                    // Upgrading is turned off before flush, so the flush goes through the newly
                    // set transport.
                    engineSocket.flush()
                }
            }
            20 -> {
                // Same as drainHandler, but the target is a PollingTransport itself instead of one
                // wrapped in a DispatchTask.
                val transport = target as PollingTransport
                transport.writable = true
                transport.emit("drain")
            }
            21 -> {
                ((target as EngineTask).subject as DispatchTask).run()
            }
            22 -> {
                // readyState is set to 3 before close is emitted, so listeners already see the
                // transport as closed.
                val closeTarget = (target as CallbackTask).subject as SocketTransport
                closeTarget.readyState = 3
                closeTarget.emit("close")
            }
            23 -> drainHandler()
            24 -> repost()
            25 -> refreshText()
            26 -> rebuildMenu()
            27 -> peekDrawer()
            28 -> processReferenceQueue()
            else -> {
                // The pending runnable is cleared before drawableStateChanged runs, so the host no
                // longer counts this task as pending during that call.
                val host = target as ViewHolderHost
                host.pendingRunnable = null
                host.drawableStateChanged()
            }
        }
    }
}
