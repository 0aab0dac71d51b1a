/*
 * Customizes the ready screen shown before an exercise by overriding hooks of
 * app.exercise.ReadyFragment. createTimer supplies a ReadyToGoSpeaker, getDefaultSeconds sets 15
 * seconds, and setupCountDown and adjustPlayerSize restyle and resize the countdown view.
 * initViews swaps the settings and exit icons for video and sound, which are then handled by
 * showSettings and showExitDialog2. The exit and back paths pause or log daily analytics before
 * handing off to ExitActivity or the base class.
 */
package app.rest

import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.course.DailyData
import app.util2.Logger
import app.presenter.ActionPresenter
import app.exercise.BaseExerciseActivity
import app.tts.ConfigStore
import app.util.ErrorLogger
import app.util.StepUtils
import app.workout4.AnalyticsHelper
import app.workout4.SoundDialog
import app.workout4.ReadyToGoSpeaker
import com.kaixin.zouzou.R
import com.tencent.shadow.core.runtime.ShadowActivity
import config.ThrottledClickListener
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseInfoActivity
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExitActivity

//准备运动页面的fragment
class ReadyFragment : app.exercise.ReadyFragment() {
    /**
     * Emptied on view destruction through clearViewCache.
     */
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Gender label cached on the first daily back press; an empty string means it has not been
     * looked up yet.
     */
    private var gender = ""

    private val isFromDaily: Boolean
        get() = BaseExerciseActivity.info.fromType.equals("type_from_daily")

    override fun createTimer(): ActionPresenter {
        return ReadyToGoSpeaker(workoutData)
    }

    /**
     * Sends a label of category_workoutId_actionId for daily runs only, and skips the report when
     * the workout, action or course lookup is null.
     */
    private fun logActionVideoClick() {
        if (isFromDaily) {
            val v = workoutData.workoutVo
            val a = workoutData.currentAction
            if (v != null && a != null) {
                val workoutId = v.workoutId
                val c = DailyData.getCourseById(workoutId)
                if (c != null) {
                    val category = DailyData.getCategoryName(context, c.category)
                    AnalyticsHelper.trackDailyWorkoutDetail(
                        context,
                        "action_clickVideo",
                        "${category}_${workoutId}_${a.actionId}"
                    )
                }
            }
        }
    }

    /**
     * Applies the base setup first and then overrides its style. The line width is 3 dp plus 0.5,
     * which gives 6.5 at density 2.0.
     */
    override fun setupCountDown() {
        val countDownView = countDownView
        if (!isAdded || countDownView == null) {
            return
        }
        super.setupCountDown()
        countDownView.setProgressLineWidth(countDownView.resources.displayMetrics.density * 3 + 0.5f)
        // Throws if the fragment is detached; the isAdded check above is what guards this.
        countDownView.setBgColor(ContextCompat.getColor(activity!!, R.color.white_10))
        countDownView.setColor(ContextCompat.getColor(activity!!, R.color.wp_green))
        countDownView.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        countDownView.setTextSize(countDownView.resources.getDimension(R.dimen.ready_count_down_text_size))
        countDownView.setTextTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD))
    }

    /**
     * Pauses while the sound dialog shows and resumes on dismiss. The coach-tips and voice
     * callbacks log only for daily runs with TTS not disabled.
     */
    override fun showExitDialog2() {
        SoundDialog(activity).apply {
            setListener(object : SoundDialog.SoundDialogListener {
                override fun onSoundEnabled() {
                    if (isFromDaily) {
                        AnalyticsHelper.trackVoiceSettings(this@ReadyFragment.context, "Mute开启", "")
                    }
                }

                override fun onCoachTipsEnabled() {
                    if (isFromDaily) {
                        if (!ConfigStore.isTtsDisabled(this@ReadyFragment.context)) {
                            AnalyticsHelper.trackVoiceSettings(this@ReadyFragment.context, "coach tips关闭", "")
                        }
                    }
                }

                override fun onVoiceEnabled() {
                    if (isFromDaily) {
                        if (!ConfigStore.isTtsDisabled(this@ReadyFragment.context)) {
                            AnalyticsHelper.trackVoiceSettings(this@ReadyFragment.context, "voice guide关闭", "")
                        }
                    }
                }

                override fun onDismiss() {
                    setPausedState(false)
                }
            })
            show()
            setPausedState(true)
        }
    }

    /**
     * The settings view carries the video icon, so this runs the base action and then reports a
     * video click.
     */
    override fun showSettings() {
        super.showSettings()
        logActionVideoClick()
    }

    /**
     * 调整一下自定义的view大小
     */
    override fun adjustPlayerSize() {
        // Skipped when detached, since resources requires an attached fragment; the countdown
        // becomes a square of ready_count_down_size.
        if (!isAdded) {
            return
        }
        val s = resources.getDimensionPixelSize(R.dimen.ready_count_down_size)
        countDownView.width = s
        countDownView.layoutParams.width = s
        countDownView.layoutParams.height = s
    }

    /**
     * Player errors are caught and printed so that teardown still reaches clearViewCache.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        actionPlayView?.apply {
            try {
                pause()
                release()
                player = null
                removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        clearViewCache()
    }

    /**
     * Length of the ready countdown in seconds.
     */
    override fun getDefaultSeconds(): Int {
        return 15
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.wp_fragment_ready
    }

    override fun initViews() {
        super.initViews()

        // On Android M and later, the placeholder action bar takes the height of the status bar.
        if (Logger.isAndroidMOrAbove()) {
            findViewByIdSafe(R.id.view_actionbar).layoutParams.height =
                Logger.getStatusBarHeight(context)
        }

        // settingsView and exitView are cast to ImageView below, so the layout must supply
        // ImageViews for both.
        settingsView.setBackgroundResource(0)
        exitView.setBackgroundResource(0)
        (settingsView as ImageView).setImageResource(R.drawable.vector_ic_sw_video)
        (exitView as ImageView).setImageResource(R.drawable.vector_ic_sw_sound)
        // The close button opens the exit screen, because exitView now carries the sound icon.
        findViewByIdSafe(R.id.iv_close).setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View) {
                showExitDialog()
            }
        })
        actionContainer.setBackgroundResource(
            if (isFromDaily) {
                R.drawable.bg_daily
            } else {
                R.drawable.plan_bg
            }
        )
        // 点击打开动作详情
        timeText.setOnClickListener(object : ThrottledClickListener() {
            // Opens details for the current dataList entry and returns quietly when the workout or
            // the entry is null.
            override fun onThrottledClick(v: View) {
                val workoutVo = workoutData.workoutVo ?: return
                val actionListVo = workoutVo.dataList[workoutData.currentIndex] ?: return
                activity?.let {
                    ExerciseInfoActivity.launch(it as ShadowActivity, workoutVo, actionListVo)
                }
            }
        })
    }

    /**
     * Replaces the base title with the ready_to_go string. The string is read through context
     * resources when a context exists and through getString otherwise, and the locale is logged at
     * error level.
     */
    override fun bindData() {
        super.bindData()
        nameText?.let {
            if (context != null) {
                Log.e(
                    "ReadyFragment",
                    "initViews: ${context?.resources?.configuration?.locale?.displayName} - ${
                        context?.resources?.getString(
                            R.string.td_ready_to_go
                        )
                    }"
                )
                it.text = context?.resources?.getString(R.string.td_ready_to_go)
            } else {
                it.text = getString(R.string.td_ready_to_go)
            }
        }
    }

    /**
     * Logs a back event labelled category_workoutId_gender for daily runs; nothing is logged when
     * the course lookup returns null.
     */
    override fun onBackRequested() {
        if (isFromDaily && context != null) {
            val workoutId = workoutData.workoutVo.workoutId
            if (gender == "") {
                gender = if (StepUtils.getGenderValue(context) == 0) "男" else "女"
            }
            val c = DailyData.getCourseById(workoutId)
            if (c != null) {
                val category = DailyData.getCategoryName(context, c.category)
                ErrorLogger.trackEventWithLabel(
                    context,
                    "daily准备运动页",
                    "back",
                    "${category}_${workoutId}_$gender"
                )
            }
        }
        super.onBackRequested()
    }

    /**
     * Pauses and passes -1 where the exercise screen passes elapsed seconds, with tag "s" for
     * time-based workouts and an empty tag otherwise.
     */
    override fun showExitDialog() {
        if (!isAdded) {
            return
        }

        setPausedState(true)

        val extra = if (workoutData.isTimeBased) "s" else ""
        ExitActivity.start(
            activity as ShadowActivity?,
            workoutData.currentIndex,
            workoutData.workoutVo.workoutId,
            workoutData.currentAction.actionId,
            -1,
            extra
        )
    }
}
