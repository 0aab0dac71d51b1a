/*
 * Shows a two-stage guide screen that slides up over a dimmed background and swaps one fragment
 * per stage: first getting a speech engine from the store, then installing its data. The step
 * field holds the current stage. The switch button, the public open methods and the StepController
 * callbacks all change step, and updateStep maps it to a fragment, commits it and, for the two
 * entry stages, asks the controller to show. initData starts the controller, shows the first stage
 * and plays the entry animation. A back press runs a slide-out animation first and finishes only
 * once it ends, tracked by exitAnimation.
 */
package com.zj.lib.tts.ui.notts

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.shadow.core.runtime.UriConverter
import ttscore.AnimRes
import app.tts.ConfigStore
import app.tts.IdRes
import app.tts.StringRes
import app.tts.TtsManager
import app.tts.TtsPrefs
import app.tts.ViewRes
import app.util.ViewHelper
import app.welvabex.ui.BaseActivity
import app.welvabex.ui.BaseStepFragment
import app.welvabex.ui.Step1CompleteFragment
import app.welvabex.ui.Step1Fragment
import app.welvabex.ui.Step1WaitingFragment
import app.welvabex.ui.Step2CompleteFragment
import app.welvabex.ui.Step2Fragment
import app.welvabex.ui.Step2WaitingFragment
import ttsstep.ActivityHelper
import ttsstep.StepController
import ttsstep.StepState

class WelvaBexActivity : BaseActivity(), StepController.Listener {
    /**
     * Lazy, so it is built on first use in initData, after the activity exists; this activity is
     * passed in twice, once as its Listener.
     */
    private val controller by lazy {
        StepController(this, this)
    }

    /**
     * Gates onBackPressed: NONE starts the exit animation, DOING ignores presses, and DONE lets
     * the activity finish.
     */
    enum class ExitAnimation {
        EXIT_ANIM_NONE,
        EXIT_ANIM_DOING,
        EXIT_ANIM_DONE
    }

    private var exitAnimation = ExitAnimation.EXIT_ANIM_NONE

    /**
     * Stages in display order; advanceStep walks them one at a time and stops at STEP2_COMPLETE.
     */
    enum class Step {
        STEP1,
        STEP1_WAITING,
        STEP1_COMPLETE,
        STEP2,
        STEP2_WAITING,
        STEP2_COMPLETE
    }

    /**
     * Each stage fragment is created once on first use and then reused, so updateStep sees the
     * same instance for the same stage.
     */
    private val step1Fragment by lazy {
        Step1Fragment()
    }
    private val step1WaitingFragment by lazy {
        Step1WaitingFragment()
    }
    private val step1CompleteFragment by lazy {
        Step1CompleteFragment()
    }
    private val step2Fragment by lazy {
        Step2Fragment()
    }
    private val step2WaitingFragment by lazy {
        Step2WaitingFragment()
    }
    private val step2CompleteFragment by lazy {
        Step2CompleteFragment()
    }

    private var step: Step = Step.STEP1
    /**
     * Starts equal to the STEP1 fragment, so updateStep must treat a current Step1Fragment as
     * always needing a commit; otherwise the first call would see no change and commit nothing.
     */
    private var currentFragment: BaseStepFragment = step1Fragment

    private fun updateStep() {
        val newFragment = when (step) {
            Step.STEP1 -> step1Fragment
            Step.STEP1_WAITING -> step1WaitingFragment
            Step.STEP1_COMPLETE -> step1CompleteFragment
            Step.STEP2 -> step2Fragment
            Step.STEP2_WAITING -> step2WaitingFragment
            Step.STEP2_COMPLETE -> step2CompleteFragment
        }
        // Commits when the fragment changes, and always while the current one is a Step1Fragment,
        // so the initial STEP1 call still commits even though currentFragment already equals
        // step1Fragment.
        if (currentFragment is Step1Fragment || currentFragment != newFragment) {
            currentFragment = newFragment
            commitFragment()
            when {
                step == Step.STEP1 -> {
                    controller.show()
                }
                step == Step.STEP2 -> {
                    // For STEP2, show is called 500 ms later on the main looper; any exception
                    // from that delayed call is only printed.
                    Handler(Looper.getMainLooper()).postDelayed({
                        try {
                            controller.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 500)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Moves one stage forward; for example STEP1_COMPLETE becomes STEP2, while STEP2_COMPLETE maps
     * to itself, so extra calls change nothing.
     */
    private fun advanceStep() {
        step = when (step) {
            Step.STEP1 -> Step.STEP1_WAITING
            Step.STEP1_WAITING -> Step.STEP1_COMPLETE
            Step.STEP1_COMPLETE -> Step.STEP2
            Step.STEP2 -> Step.STEP2_WAITING
            Step.STEP2_WAITING -> Step.STEP2_COMPLETE
            Step.STEP2_COMPLETE -> Step.STEP2_COMPLETE
        }
    }

    override fun getLayoutId() = IdRes.activity_tts_not_found

    override fun initData() {
        ActivityHelper.configure(this, true)
        ActivityHelper.attach(this)
        ViewHelper.setTransparentStatusBar(this)
        controller.start()
        updateStep()
        animateEnter()
        bindClickListeners()
        // The first show only counts: at count 0 the count becomes 1. On a later show at count 1
        // or more, the ignore flag is set and the count is left unchanged.
        if (TtsPrefs.INSTANCE.guideShowCount >= 1) {
            TtsPrefs.INSTANCE.setIgnoreNoTtsGuide(true)
        } else {
            val s = TtsPrefs.INSTANCE.guideShowCount
            TtsPrefs.INSTANCE.guideShowCount = s + 1
        }
        // The switch button, which advances the stage, is visible only when the config store
        // reports enabled.
        findViewById<Button>(ViewRes.btn_switch)!!.visibility =
            if (ConfigStore.getInstance().isEnabled) View.VISIBLE else View.GONE
        ConfigStore.getInstance().logEvent(TAG, "show")
    }

    private fun bindClickListeners() {
        findViewById<Button>(ViewRes.btn_switch)!!.setOnClickListener {
            advanceStep()
            updateStep()
        }
        findViewById<ImageView>(ViewRes.iv_close)!!.setOnClickListener {
            ConfigStore.getInstance().logEvent(TAG, "click close")
            onBackPressed()
        }
    }

    private fun animateEnter() {
        // Fades the root from transparent to black at alpha 127 of 255, about half, over 300 ms,
        // while the container slides up from one screen height below.
        val animator: ValueAnimator = ValueAnimator.ofInt(0, 127)
        animator.duration = 300
        animator.addUpdateListener {
            try {
                findViewById<ConstraintLayout>(ViewRes.ly_root)!!.setBackgroundColor(
                    Color.argb(
                        it.animatedValue as Int, 0, 0, 0
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        animator.start()
        // Moved off-screen before it is made visible, so it is not drawn at its final place before
        // the slide starts.
        findViewById<ConstraintLayout>(ViewRes.ly_container)!!.y =
            resources.displayMetrics.heightPixels.toFloat()
        findViewById<ConstraintLayout>(ViewRes.ly_container)!!.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(ViewRes.ly_container)!!.animate().translationY(0f).setDuration(300).start()
    }

    private fun animateExit() {
        // Set first, so further back presses during the 300 ms slide-out do nothing.
        exitAnimation = ExitAnimation.EXIT_ANIM_DOING
        val animator: ValueAnimator = ValueAnimator.ofInt(127, 0)
        animator.duration = 300
        animator.addUpdateListener {
            try {
                findViewById<ConstraintLayout>(ViewRes.ly_root)!!.setBackgroundColor(
                    Color.argb(
                        it.animatedValue as Int, 0, 0, 0
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        animator.start()
        findViewById<ConstraintLayout>(ViewRes.ly_container)!!.animate()
            .translationY(resources.displayMetrics.heightPixels.toFloat()).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        // Marking DONE before calling onBackPressed makes that call reach finish
                        // instead of starting the animation again.
                        exitAnimation = ExitAnimation.EXIT_ANIM_DONE
                        onBackPressed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }).start()
    }

    private fun commitFragment() {
        try {
            // The first stage is replaced without transitions; every later stage uses the custom
            // step enter, exit and pop animations.
            if (step == Step.STEP1) {
                supportFragmentManager.beginTransaction().replace(ViewRes.ly_fragment, currentFragment)
                    .commit()
            } else {
                supportFragmentManager.beginTransaction().setCustomAnimations(
                    AnimRes.step_enter, // enter
                    AnimRes.step_exit, // exit
                    AnimRes.step_pop_enter, // popEnter
                    AnimRes.step_pop_exit               // popExit
                ).replace(ViewRes.ly_fragment, currentFragment).commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStepChanged(currStep: StepState) {
    }

    override fun onBackPressed() {
        // super.onBackPressed is never called; the activity only closes through finish once the
        // exit animation has ended.
        if (exitAnimation == ExitAnimation.EXIT_ANIM_DONE) {
            finish()
        } else if (exitAnimation == ExitAnimation.EXIT_ANIM_NONE) {
            animateExit()
        }
    }

    override fun onDestroy() {
        // Releases the controller and clears the shared ConfigStore problemCallback before the
        // base class tears down.
        controller.release()
        ConfigStore.getInstance().problemCallback = null
        super.onDestroy()
    }

    /**
     * Controller callback: a completed check jumps straight to STEP1_COMPLETE from any stage,
     * while false leaves the stage unchanged.
     */
    override fun onStep1Checked(complete: Boolean) {
        if (complete) {
            step = Step.STEP1_COMPLETE
            updateStep()
        }
    }

    override fun onResume() {
        // Runs on every return to the foreground, such as coming back from the store or the
        // settings screen opened here.
        controller.resume()
        super.onResume()
    }

    /**
     * Same pattern as step 1: only a completed check moves to STEP2_COMPLETE.
     */
    override fun onStep2Checked(complete: Boolean) {
        if (complete) {
            step = Step.STEP2_COMPLETE
            updateStep()
        }
    }

    companion object {
        private const val TAG: String = "WelvaBexActivity"
    }

    /**
     * Jumps to STEP2 from any stage; updateStep then calls the controller's show after its 500 ms
     * delay.
     */
    fun moveToStep2() {
        step = Step.STEP2
        updateStep()
    }

    /**
     * Opens the engine's listing in the store app as a new task, then moves to STEP1_WAITING. If
     * no activity can handle the intent, the exception skips the stage change.
     */
    fun openPlayStore() {
        try {
            val playStoreIntent =
                Intent(Intent.ACTION_VIEW, UriConverter.parse("https://play.google.com/store/apps/details?id=com.google.android.tts"))
            playStoreIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            playStoreIntent.setPackage("com.android.vending")
            startActivity(playStoreIntent)
            step = Step.STEP1_WAITING
            updateStep()
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Moves to STEP2_WAITING right after the call, with no exception handling of its own.
     */
    fun openSettings() {
        TtsManager.openInstallTtsData(this)
        step = Step.STEP2_WAITING
        updateStep()
    }

    /**
     * Detaches from ActivityHelper after the base finish, pairing with the attach in initData.
     */
    override fun finish() {
        super.finish()
        ActivityHelper.detach(this)
    }

    fun showMessage() {
        // Speaks the localized test text through the TtsManager instance for this context.
        TtsManager.getInstance(this).speakWithFlag(getString(StringRes.tts_test_text), false)
    }
}
