/*
 * Runs the exercise screen of a workout on top of ActionFragment and adapts its views, its rep and
 * time text, its navigation and its analytics. bindData must run first, because it assigns the
 * late-init views and fixes rest mode from isTimeBased. In rest mode the ready label shows until
 * onCountdownFinished swaps it for the action-start group. Otherwise the group shows at once. At
 * index 0 the countdown is skipped: bindData calls onCountdownFinished directly and
 * canStartCountdown returns false. The next and exit paths pause the session before opening
 * PauseActivity or ExitActivity, and onActivityResult turns the pause screen's result into
 * resuming or exiting.
 */
package app.rest

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.Group
import app.exercise.ActionFragment
import events.ResumeExerciseEvent
import app.util2.Logger
import app.presenter.ActionPresenter
import app.presenter.TimeFormatter
import app.exercise.BaseExerciseActivity
import app.tts.ConfigStore
import app.util.ErrorLogger
import app.util.StepUtils
import app.workout4.AnalyticsHelper
import app.workout4.SoundDialog
import app.workout4.ReadyToGoSpeaker
import app.workout4.TrainingVoiceCoach
import app.course.DailyData
import org.greenrobot.eventbus.EventBus
import com.kaixin.zouzou.R
import com.tencent.shadow.core.runtime.ShadowActivity
import config.ThrottledClickListener
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExerciseInfoActivity
import steptracker.stepcounter.pedometer.dailyworkout.activity.ExitActivity
import steptracker.stepcounter.pedometer.dailyworkout.activity.PauseActivity

/**
 * 运动页面的fragment
 */
class DoActionFragment : ActionFragment() {
    /**
     * Assigned in bindData, so reading it before bindData throws because it is lateinit.
     */
    private lateinit var readyView: View
    /**
     * Created only for exercises after index 0 in bindData and released in onDestroyView, so it
     * stays null on the first exercise.
     */
    private var playerHelper: ReadyToGoSpeaker? = null
    val viewCache = mutableMapOf<Int, View>()
    private lateinit var actionStartGroup: Group
    private val logTag = "MyDoActionFrag-"
    /**
     * Used as the request code for PauseActivity, and onActivityResult also treats this same value
     * as the result code that means resume.
     */
    private val pauseRequestCode = 1000
    /**
     * Passed unchanged to PauseActivity and written to the log in bindData.
     */
    private var trackTag = ""
    /**
     * Gender label cached on the first daily back press; an empty string means it has not been
     * looked up yet.
     */
    private var gender = ""

    /**
     * Read fresh on every access from the activity's shared info; it gates the analytics calls and
     * the background choice in bindData.
     */
    private val isFromDaily: Boolean
        get() = BaseExerciseActivity.info.fromType.equals("type_from_daily")

    /**
     * Reports the click with a label of category, workout id and action id joined by underscores,
     * so category X, workout 12 and action 5 give X_12_5. Nothing is sent outside daily runs or
     * when the workout, action or course is null.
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
                    AnalyticsHelper.trackDailyWorkoutDetail(context, "action_clickVideo", "${category}_${workoutId}_${a.actionId}")
                }
            }
        }
    }

    /**
     * Swaps the ready label for the action-start group; bindData also calls this directly for the
     * first exercise, which has no countdown.
     */
    override fun onCountdownFinished() {
        Log.i(logTag, "onActionStart: ")
        super.onCountdownFinished()
        readyView.visibility = View.GONE
        actionStartGroup.visibility = View.VISIBLE
    }

    /**
     * Player errors are caught and printed so that teardown still reaches clearViewCache.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        playerHelper?.apply {
            release()
        }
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
     * Pauses before the readiness check, so the session stays paused even when no pause screen
     * opens; the result returns through onActivityResult under pauseRequestCode.
     */
    override fun onNextClicked() {
        setPausedState(true)

        if (!isDataReady) {
            return
        }
        workoutData.run {
            PauseActivity.start(
                this@DoActionFragment,
                pauseRequestCode,
                workoutVo,
                currentIndex,
                trackTag
            )
        }
    }

    /**
     * Ignored on the first exercise; a null workoutData compares unequal to 0 and falls through to
     * the base call.
     */
    override fun onPreviousRequested() {
        if (workoutData?.currentIndex == 0) {
            return
        }
        super.onPreviousRequested()
    }

    /**
     * The coach-tips and voice callbacks log only when TTS is not disabled, and dismissing the
     * dialog resumes the session through onDismiss.
     */
    override fun onHelpClicked() {
        SoundDialog(activity).apply {
            setListener(object : SoundDialog.SoundDialogListener {
                override fun onSoundEnabled() {
                    if (isFromDaily) {
                        AnalyticsHelper.trackVoiceSettings(this@DoActionFragment.context, "Mute开启", "")
                    }
                }

                override fun onCoachTipsEnabled() {
                    if (isFromDaily) {
                        if (!ConfigStore.isTtsDisabled(this@DoActionFragment.context)) {
                            AnalyticsHelper.trackVoiceSettings(this@DoActionFragment.context, "coach tips关闭", "")
                        }
                    }
                }

                override fun onVoiceEnabled() {
                    if (isFromDaily) {
                        if (!ConfigStore.isTtsDisabled(this@DoActionFragment.context)) {
                            AnalyticsHelper.trackVoiceSettings(this@DoActionFragment.context, "voice guide关闭", "")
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

    override fun onVideoClicked() {
        super.onVideoClicked()
        logActionVideoClick()
    }

    override fun showNameText() {
        nameText.text = workoutData.currentExercise.name
    }

    /**
     * Does nothing when detached. Rest mode shows elapsed time as action time minus remaining
     * seconds, so a 30 s action with 12 s left shows 18 s through TimeFormatter. Timed mode shows
     * the raw remaining count, and other modes leave the text as it is.
     */
    override fun showRemainingTime(seconds: Int) {
        if (!isAdded) {
            return
        }
        if (isRestMode) {
            val d = workoutData.currentAction.time - seconds
            repsText.text = TimeFormatter.format((d * 1000).toLong())
        } else if (isTimed) {
            repsText.text = seconds.toString()
        }
    }

    /**
     * Rest mode formats the value as seconds, timed mode shows 0, and rep-based exercises show the
     * count after an x, for example "x 12".
     */
    override fun showReps(reps: Int) {
        if (isRestMode) {
            repsText.text = TimeFormatter.format(reps * 1000L)
        } else if (isTimed) {
            repsText.text = "0"
        } else {
            repsText.text = "x $reps"
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 更新标题显示行数
     */
    private fun updateTitleLines() {
        // Allows a single line only when the exercise asks for a single-line title and the workout
        // is not time-based; otherwise two lines are allowed.
        if (!isDataReady) {
            return
        }
        val actionVo = workoutData.currentExercise
        nameText.maxLines = if (actionVo.singleLineTitle && !workoutData.isTimeBased) 1 else 2
    }

    override fun bindData() {
        super.bindData()

        // On Android M and later, the placeholder action bar takes the height of the status bar.
        if (Logger.isAndroidMOrAbove()) {
            findViewByIdSafe(R.id.view_actionbar).layoutParams.height =
                Logger.getStatusBarHeight(context)
        }

        videoButton.setBackgroundResource(0)
        helpButton.setBackgroundResource(0)
        videoButton.setImageResource(R.drawable.vector_ic_sw_video)
        helpButton.setImageResource(R.drawable.vector_ic_sw_sound)
        settingsButton?.visibility = View.GONE

        readyView = findViewByIdSafe(R.id.tv_ready)
        actionStartGroup = findViewByIdSafe(R.id.group_action_start) as Group
        // Fixed once per bind; showRemainingTime and showReps read it afterwards.
        isRestMode = workoutData.isTimeBased
        // The if/else yields the view to reveal and the trailing visibility assignment makes it
        // visible, so exactly one of the two views shows.
        if (isRestMode) {
            actionStartGroup.visibility = View.GONE
            readyView
        } else {
            readyView.visibility = View.GONE
            actionStartGroup
        }.visibility = View.VISIBLE
        updateTitleLines()
        Log.i(logTag, "initViews: $trackTag")
        rootLayout.setBackgroundResource(if (isFromDaily) R.drawable.bg_daily else R.drawable.plan_bg)
        // The first exercise gets a half-transparent, disabled skip button and starts immediately,
        // while later exercises start the ready speaker.
        if (workoutData?.currentIndex == 0) {
            skipView.alpha = 0.5f
            skipView.isEnabled = false
            onCountdownFinished()
        } else {
            skipView.alpha = 1f
            skipView.isEnabled = true
            playerHelper = ReadyToGoSpeaker(workoutData)
            playerHelper?.onReady(context)
        }
        // Title点击事件
        nameText.setOnClickListener(object : ThrottledClickListener() {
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
     * For daily runs, logs a back event labelled category_workoutId_gender before the base
     * handling runs. The gender value 0 maps to one label and any other value to the other.
     */
    override fun onBackRequested() {
        if (isFromDaily && context != null) {
            val workoutId = workoutData.workoutVo.workoutId
            if (gender == "") {
                gender = if (StepUtils.getGenderValue(context) == 0) "男" else "女"
            }
            val c = DailyData.getCourseById(workoutId)
            val category = DailyData.getCategoryName(context, c.category)
            ErrorLogger.trackEventWithLabel(context, "daily运动中页面", "back", "${category}_${workoutId}_$gender")
        }
        super.onBackRequested()
    }

    /**
     * Overridden with an empty body, so no base padding logic runs; bindData sizes view_actionbar
     * instead.
     */
    override fun applyStatusBarPadding(group: ViewGroup) {

    }

    /**
     * Skipped when detached. Otherwise it pauses and passes the index, ids and elapsed seconds,
     * with tag "s" in rest mode and an empty tag otherwise.
     */
    override fun showExitDialog() {
        if (!isAdded) {
            return
        }

        setPausedState(true)

        val tag = if (isRestMode) "s" else ""
        ExitActivity.start(
            activity as ShadowActivity?,
            workoutData.currentIndex,
            workoutData.workoutVo.workoutId,
            workoutData.currentAction.actionId,
            elapsedSeconds,
            tag
        )
    }

    /**
     * False only for the first exercise, which matches bindData starting that exercise without a
     * countdown.
     */
    override fun canStartCountdown(): Boolean {
        return workoutData?.currentIndex != 0
    }

    /**
     * Only pause-screen results are handled. A result equal to pauseRequestCode posts a
     * ResumeExerciseEvent on the default EventBus, and 1001 opens the exit screen 300 ms later on
     * the main thread. Other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i(logTag, "onActivityResult: $requestCode - $resultCode")
        if (requestCode == pauseRequestCode) {
            when (resultCode) {
                pauseRequestCode -> {
                    EventBus.getDefault().post(ResumeExerciseEvent())
                }

                1001 -> {
                    val me = this
                    Handler(Looper.getMainLooper()).postDelayed({
                        me.showExitDialog()
                    }, 300)
                }
            }
        }
    }

    /**
     * The voice coach is built from the same workoutData that the screen displays.
     */
    override fun createController(): ActionPresenter {
        return TrainingVoiceCoach(workoutData)
    }
}
