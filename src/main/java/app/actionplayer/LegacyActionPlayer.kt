/*
 * Plays an action animation by decoding frame images on one background thread and handing each
 * bitmap to a main-looper handler that shows it and submits the next decode. setPaused(false)
 * submits a FrameTask, which decodes the current frame and posts it delayed by the previous
 * frame's rate. The handler then shows that frame and submits another task, so the chain repeats
 * until paused. currentFrame is read and advanced by both the caller and the worker thread. After
 * stopPlayback the executor is shut down and the handler is null, so this player cannot play
 * again.
 */
package app.actionplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import com.peppa.widget.ActionPlayView
import com.cylalor.workouthelper.vo.ActionFrames
import java.io.BufferedInputStream
import app.workout3.WorkoutUtils
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

class LegacyActionPlayer(context: Context) : ActionPlayer(context) {
    companion object {
    }

    @Volatile
    private var currentFrame = 0
    private var playView: ActionPlayView? = null
    private var frameView: ImageView? = null
    private var playing = false
    /**
     * Bound to the constructing thread's looper; FrameHandler's !! throws if that thread has none,
     * so the player must be built on a looper thread.
     */
    private var handler: Handler? = FrameHandler(Looper.myLooper())

    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Keeps each pending task with its Future so cancelTasks can clear the task's flag and
     * interrupt its thread; a finished task removes its own entry.
     */
    private val tasks = ConcurrentHashMap<FrameTask, Future<*>>()

    private var frames = ActionFrames(emptyList())


    private fun cancelTasks() {
        tasks.forEach {
            it.key.cancel()
            it.value.cancel(true)
        }
        tasks.clear()
    }

    private fun isValidBitmap(bmp: Bitmap?): Boolean = bmp != null && !bmp.isRecycled

    /**
     * Returns null when the image cannot be opened or decoded, including on OutOfMemoryError. The
     * stream is closed in every case.
     */
    private fun decodeBitmap(imagePath: String): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        var error = ""

        try {
            inputStream = openImageStream(context, imagePath)
            inputStream?.let { bitmap = BitmapFactory.decodeStream(BufferedInputStream(it)) }
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            error = "图片解密失败-OOM-" + e.javaClass + " " + e.message
        } catch (e: IOException) {
            e.printStackTrace()
            error = "图片解密失败-IO-" + e.javaClass + " " + e.message
        } catch (e: Exception) {
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            Log.e("ImagePlayer", "loadBitmap: $error")
        }

        return bitmap
    }

    /**
     * The old bitmap is detached from the view before it is recycled, so the view never draws a
     * recycled bitmap. Passing null just clears and recycles the current one.
     */
    private fun showBitmap(bitmap: Bitmap?) {
        var recycledBitmap: Bitmap? = null
        (frameView?.drawable as BitmapDrawable?)?.bitmap?.takeIf { !it.isRecycled }?.also {
            recycledBitmap = it
            frameView?.setImageBitmap(null)
        }

        if (isValidBitmap(bitmap)) {
            frameView?.setImageBitmap(bitmap)
        }

        if (recycledBitmap != null && !recycledBitmap!!.isRecycled) {
            recycledBitmap!!.recycle()
        }
    }

    fun stopPlayback(removeView: Boolean) {
        Log.v("ImagePlayer", "stop")
        playing = false
        setPaused(true)
        // The handler is emptied and dropped before the executor stops, so a decode still running
        // cannot deliver a frame afterwards.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        if(!executor.isShutdown)executor.shutdownNow()
        showBitmap(null)
        // removeAllViews clears every child of the parent, not only frameView.
        if (removeView && frameView?.parent != null) {
            try {
                (frameView?.parent as ViewGroup).removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        cancelTasks()
    }

    override fun release() {
        stopPlayback(true)
    }

    override fun attach(actionPlayView: ActionPlayView) {
        playView = actionPlayView
        frameView = ImageView(context)

        playView?.addView(frameView)

        // -1 is MATCH_PARENT; the layout params exist because addView has already assigned them.
        frameView?.layoutParams?.width = -1
        frameView?.layoutParams?.height = -1
    }

    override fun isPlaying(): Boolean = playing

    override fun pause() {
        setPaused(true)
    }

    /**
     * Frame 0 is decoded and shown on the calling thread; an exception here is printed and
     * playback still starts. currentFrame then moves to 1 so the first background task decodes
     * frame 1.
     */
    override fun start(actionFrames: ActionFrames?) {
        actionFrames ?: return
        frames = actionFrames
        currentFrame = 0
        try {
            val frame = frames.getFrame(currentFrame)
            val bitmap = decodeBitmap(frame.url)
            bitmap?.let { showBitmap(it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        currentFrame++
        setPaused(false)
    }

    /**
     * Restarts from frame 0. The second setPaused(false) cancels the task that start submitted and
     * submits a fresh one.
     */
    override fun resume() {
        start(frames)
        setPaused(false)
    }

    fun openImageStream(context: Context, imagePath: String): InputStream {
        // Paths the companion flags as asset paths are opened through AssetManager after
        // conversion; every other path is opened as a file.
        return if (WorkoutUtils.isAssetPath(imagePath)) {
            context.assets.open(WorkoutUtils.removeAssetPrefix(imagePath))
        } else {
            FileInputStream(imagePath)
        }
    }

    fun setPaused(paused: Boolean) {
        Log.v("ImagePlayer", "setPaused=$paused")

        // Clearing queued frames and tasks first keeps at most one decode-and-show chain running.
        handler?.removeMessages(0)
        cancelTasks()

        if (!paused) {
            playing = true
            scheduleTask()
        } else {
            playing = false
        }
    }

    private fun scheduleTask() {
        if (!executor.isShutdown) {
            FrameTask().also {
                executor.submit(it).also { future ->
                    tasks[it] = future
                }
            }
        }
    }

    private inner class FrameHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            // Message 0 is the only one posted: it shows the decoded frame and then starts
            // decoding the next one.
            if (msg.what == 0) {
                showBitmap(msg.obj as Bitmap)
                scheduleTask()
            } else {
                super.handleMessage(msg)
            }
        }
    }

    private inner class FrameTask : Runnable {
        private val running = AtomicBoolean(true)

        fun cancel() {
            running.set(false)
        }

        override fun run() {
            if (!running.get()) return

            // Wraps around, so the animation loops.
            if (currentFrame >= frames.size()) {
                currentFrame = 0
            }

            // With one frame nothing is posted, so the chain ends and the frame shown by start
            // stays on screen.
            if (frames.size() > 1) {
                val frame = frames.getFrame(currentFrame)
                // A frame that fails to decode ends the chain; nothing more plays until start or
                // setPaused(false).
                val bitmap = decodeBitmap(frame.url) ?: return
                if (!running.get()) return

                // The delay is the rate of the frame shown before this one.
                Message.obtain().let {
                    it.what = 0
                    it.obj = bitmap
                    handler?.removeMessages(0)
                    handler?.sendMessageDelayed(
                        it,
                        frames.getFrame(
                            (if (currentFrame == 0) frames.size() else currentFrame) - 1
                        ).rate.toLong()
                    )
                }
                currentFrame++
            }
            // Drops its own entry so cancelTasks only touches tasks still pending.
            tasks.remove(this)
        }
    }
}
