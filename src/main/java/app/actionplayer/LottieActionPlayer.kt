/*
 * Plays an exercise's Lottie animation inside an ActionPlayView. It loads the animation JSON from
 * app assets or a file path and keeps it in a map shared by every instance. attach must run first,
 * since it builds the views and the listener that loading relies on. setFrames records the frames
 * and looks the JSON up in the shared map on the view's thread; a miss starts a worker thread that
 * reads and stores it. Results come back through the listener, which moves to the handler's thread
 * and plays the JSON only if it still matches the latest frames.
 */
package app.actionplayer

import android.content.Context
import android.content.res.AssetManager
import android.os.Build
import android.os.Handler
import android.view.ViewGroup
import android.widget.ImageView
import app.workout3.WorkoutUtils
import assets.AssetReader
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import java.util.Collections
import com.peppa.widget.ActionPlayView
import com.cylalor.workouthelper.vo.ActionFrames
import resources.ImageResources

class LottieActionPlayer(context: Context) : ActionPlayer(context) {
    private var playView: ActionPlayView? = null
    private val lottieView by lazy { LottieAnimationView(context) }
    private var frames = ActionFrames(emptyList())
    private var pathListener: AnimationLoadListener? = null
    private var currentJson: String? = null
    /**
     * Built with no Looper argument, so it uses the constructing thread's Looper, and results
     * posted through it run there.
     */
    private val handler = Handler()

    override fun attach(actionPlayView: ActionPlayView) {
        this.playView = actionPlayView
        val sdkInt = Build.VERSION.SDK_INT
        // Software rendering is chosen only on API levels 21 through 23; other levels keep
        // Lottie's default mode.
        if (sdkInt == Build.VERSION_CODES.LOLLIPOP || sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1 || sdkInt == Build.VERSION_CODES.M) {
            lottieView.setRenderMode(RenderMode.SOFTWARE)
        }
        // The placeholder is added before the animation view, so the animation draws over it once
        // loaded.
        val placeholderImageView = ImageView(getContext())
        placeholderImageView.setImageResource(ImageResources.placeholderImage)
        playView?.addView(placeholderImageView)
        playView?.addView(lottieView)
        lottieView.setRepeatCount(LottieDrawable.INFINITE)
        // Layout params exist only after addView, so sizing has to come after adding; -1 is
        // MATCH_PARENT, which fills the play view.
        lottieView.getLayoutParams().width = -1
        lottieView.getLayoutParams().height = -1
        placeholderImageView.getLayoutParams().width = -1
        placeholderImageView.getLayoutParams().height = -1
        pathListener = object : AnimationLoadListener {
            override fun onAnimationLoaded(path: String, json: String?) {
                handler.post {
                    // Drops results that arrive after setFrames has switched frames. For example,
                    // if a slow read for one action ends after the next action is set, its key no
                    // longer equals buildCacheKey(frames), so nothing is shown.
                    if (json != null && path == buildCacheKey(frames)) {
                        lottieView.setAnimationFromJson(json, path)
                        this@LottieActionPlayer.applySystemAnimationsFix()
                        lottieView.playAnimation()
                    }
                }
            }
        }
    }

    // Lets the animation play even when system animations are turned off.
    private fun applySystemAnimationsFix() {
        try {
            val animationViewClass: Class<LottieAnimationView> =
                lottieView.javaClass
            // Both fields are looked up by name through reflection; if either is missing, the
            // exception is printed and the drawable is left as it was.
            val declaredField = animationViewClass.getDeclaredField("lottieDrawable")
            declaredField.isAccessible = true
            val lottieDrawable = declaredField.get(lottieView)
            try {
                val declaredField2 = lottieDrawable.javaClass.getDeclaredField("systemAnimationsEnabled")
                declaredField2.isAccessible = true
                declaredField2.set(lottieDrawable, true)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setFrames(frames: ActionFrames?) {
        // Null frames are ignored, which leaves the current frames and animation unchanged.
        if (frames == null) {
            return
        }
        this.frames = frames
        // If attach has not run, playView is null and nothing loads, although the frames are still
        // stored.
        playView?.post { this@LottieActionPlayer.loadFromAssets(getContext().getAssets(), frames) }
    }

    /**
     * Guarded by isAnimating, so pause and resume do nothing when the view is already in the
     * wanted state.
     */
    public override fun pause() {
        if (lottieView.isAnimating()) {
            lottieView.pauseAnimation()
        }
    }

    public override fun resume() {
        if (!lottieView.isAnimating()) {
            lottieView.resumeAnimation()
        }
    }

    public override fun isPlaying(): Boolean {
        return lottieView.isAnimating()
    }

    override fun release() {
        try {
            lottieView.removeAllLottieOnCompositionLoadedListener()
            lottieView.removeAllAnimatorListeners()
            lottieView.removeAllUpdateListeners()
            // Once the listener is cleared, worker threads that are still reading finish without
            // posting; runnables already posted to the handler still run.
            pathListener = null
            playView?.removeAllViews()
            if (playView?.getParent() is ViewGroup) {
                (playView?.getParent() as ViewGroup).removeView(playView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appending the action id gives two actions that share a path separate cache entries.
     */
    private fun buildCacheKey(frames: ActionFrames): String {
        return frames.getCurrentPath() + frames.actionId
    }

    private fun loadFromAssets(assetManager: AssetManager?, frames: ActionFrames) {
        val cacheKey = buildCacheKey(frames)
        if (assetManager == null) {
            return
        }
        try {
            // The cache is a synchronized map written from worker threads; reads and writes
            // are wrapped to keep a failure from stopping playback.
            currentJson = jsonCache[cacheKey]
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A cached non-empty JSON is delivered at once on this thread; a missing or empty entry
        // counts as a miss and is read again.
        if (!currentJson.isNullOrEmpty()) {
            if (pathListener != null) {
                pathListener?.onAnimationLoaded(cacheKey, currentJson)
            }
        } else {
            Thread {
                // Keys reported as asset paths are read from assets with their prefix removed; any
                // other key is read as a file path.
                val json = if (WorkoutUtils.isAssetPath(cacheKey)) {
                    this@LottieActionPlayer.readJsonFromAssets(assetManager, WorkoutUtils.removeAssetPrefix(cacheKey))
                } else {
                    this@LottieActionPlayer.readJsonFromPath(cacheKey)
                }
                // A failed read yields "", which is stored too, but the isNullOrEmpty check above
                // treats that entry as a miss, so the read is retried next time.
                json.let {
                    try {
                        jsonCache[cacheKey] = it
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (pathListener != null) {
                    pathListener?.onAnimationLoaded(cacheKey, json)
                }
            }.start()
        }
    }

    /**
     * Synchronized on this player, so its worker threads read one at a time; returns "" when an
     * argument is null or reading throws.
     */
    @Synchronized
    fun readJsonFromAssets(assetManager: AssetManager?, filePath: String?): String {
        if (assetManager == null || filePath == null) {
            return ""
        }
        try {
            return AssetReader.readAsset(assetManager, filePath)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    @Synchronized
    fun readJsonFromPath(cacheKey: String?): String {
        if (cacheKey == null) {
            return ""
        }
        try {
            return AssetReader.readFile(cacheKey)
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * The key passed with the JSON is what lets the receiver reject results for frames that are no
     * longer current.
     */
    interface AnimationLoadListener {
        fun onAnimationLoaded(path: String, json: String?)
    }

    companion object {
        // Animation JSON shared by all players, keyed by frame path and action id.
        val jsonCache: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
    }
}
