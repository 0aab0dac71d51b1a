/*
 * Debug screen that lists every Course value and shows the exercises of the one selected. If
 * CourseDownloadUtil reports the course downloaded, picking it shows it at once. Otherwise a
 * download starts through AppConfig, and its DownloadCallback posts a message to msgHandler.
 * onMessage then hides the spinner and either shows the course or a failure toast. showCourse
 * loads the WorkoutVo and replaces the WorkoutInstructionAdapter, which is paused, resumed and
 * released with the activity lifecycle. Tapping an exercise opens DailyWorkoutIntroActivity.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity

import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import global.AppContext
import app.course.Course
import app.daily.ui.WorkoutInstructionAdapter
import config.AppConfig
import app.ui2.SafeHandler
import app.workout4.CourseDownloadUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kaixin.zouzou.R
import com.cylalor.workouthelper.vo.WorkoutVo

class DebugDailyAllExerciseActivity : AppCompatActivity(), SafeHandler.MessageListener,
    WorkoutInstructionAdapter.OnItemClickListener {

    private var workoutAdapter: WorkoutInstructionAdapter? = null
    private lateinit var tvName: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var courseList: RecyclerView
    private lateinit var workoutList: RecyclerView
    private lateinit var msgHandler: SafeHandler<DebugDailyAllExerciseActivity>
    /**
     * Set on every course click. Download callbacks compare their id with it to drop results for a
     * course that is no longer selected.
     */
    private var currentCourse: Course? = null
    /**
     * The last loaded course data, shared by the list adapter and by onItemClick when it launches
     * the intro screen.
     */
    private var workoutVo: WorkoutVo? = null
    private var courseCount: Int = 0
    private val logTag: String = "DebugDailyAllExercise-"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_all_daily_exercise)
        progressBar = findViewById(R.id.progress_bar)!!
        tvName = findViewById(R.id.tv_name)!!
        courseList = findViewById(R.id.courseList)!!
        workoutList = findViewById(R.id.workoutList)!!
        setProgressVisible(false)
        setupList()
        msgHandler = SafeHandler<DebugDailyAllExerciseActivity>(this)
        workoutList.layoutManager = LinearLayoutManager(this)
    }

    private fun setupList() {
        // Two rows that scroll sideways, so the course buttons form a horizontal strip.
        val linearLayoutManager = GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false)
        courseList.layoutManager = linearLayoutManager
        val enumCourse = Course.values()
        val adapter = NameAdapter(enumCourse.asList(), R.layout.debug_txt_course)
        courseList.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            clickCourse(position, enumCourse)
        }
        // Selects the first course at startup, which may already start a download.
        clickCourse(0, enumCourse)
    }

    private fun clickCourse(position: Int, enumCourse: Array<Course>) {
        currentCourse = enumCourse[position]
        val courseId = enumCourse[position].courseId.toLong()
        if (!CourseDownloadUtil.isDownloaded(this, courseId)) {
            Log.i(logTag, "clickCourse: not download")
            // Empties the exercise list, so the previous course's items do not stay visible under
            // the "Downloading..." label.
            workoutAdapter?.setWorkout(null)
            downloadCourse(courseId)
            setProgressVisible(true)
            tvName.text = "Downloading..."
        } else {
            Log.i(logTag, "clickCourse: download")
            showCourse(courseId)
            setProgressVisible(false)
        }
    }

    class NameAdapter(values: List<Course>, layoutResId: Int) :
        BaseQuickAdapter<Course, BaseViewHolder>(layoutResId, values) {
        override fun convert(helper: BaseViewHolder, item: Course?) {
            val context = helper.itemView.context
            helper.setText(R.id.tv_name, item?.getDetail(context))
            // Prefixing with "" turns the id into text; a null item shows "null".
            helper.setText(R.id.tv_id, "" + item?.courseId)
        }
    }

    private fun downloadCourse(courseId: Long) {
        // The listener is tied to this course id so that later callbacks can be matched against
        // the current selection.
        AppConfig.getInstance().downloadWorkout(this, courseId).setDownloadListener(DownloadCallback(courseId, this))
    }


    /**
     * Called by AppConfig with download events. It never touches views itself and only posts
     * messages to msgHandler.
     */
    class DownloadCallback(
        val workoutId: Long,
        val activity: DebugDailyAllExerciseActivity
    ) : AppConfig.DownloadListener {
        override fun onProgress(progress: Int) {
            Log.i(activity.logTag, "workoutId:" + workoutId + " -progress:" + progress)
        }

        override fun onSuccess() {
            // Only the course still selected gets shown, and a download finishing for an earlier
            // pick is ignored. The message carries the id as obj, which onMessage casts back to
            // Long.
            if (activity.currentCourse != null && workoutId == activity.currentCourse!!.courseId.toLong()) {
                activity.msgHandler.obtainMessage(1, workoutId)
                    .sendToTarget()
            }
        }

        override fun onError(error: String) {
            Log.e(activity.logTag, "onError: $error")
            // Errors for a course no longer selected are only logged, leaving the current
            // download's spinner alone.
            if (activity.currentCourse != null && workoutId == activity.currentCourse!!.courseId.toLong()) {
                activity.msgHandler.sendEmptyMessage(0)
            }
        }
    }

    private fun showCourse(courseId: Long) {
        try {
            workoutVo = AppConfig.getInstance().getWorkoutVo(AppContext.getContext(), courseId, 0)
            // The old adapter is paused and released, and loses its listener, before the list
            // detaches from it. This way the replaced adapter's work stops before the new one
            // takes over the list.
            if (workoutAdapter != null) {
                workoutAdapter!!.pauseAll()
                workoutAdapter!!.releaseAll()
                workoutAdapter!!.setItemClickListener(null)
                workoutList.adapter = null
                workoutAdapter = null
            }
            if (workoutAdapter == null) {
                workoutAdapter = WorkoutInstructionAdapter(workoutVo)
                workoutAdapter!!.setItemClickListener(this@DebugDailyAllExerciseActivity)
                workoutList.adapter = workoutAdapter
            }
            // A null WorkoutVo or a null data list counts as 0 exercises.
            courseCount = workoutVo?.getDataList()?.size ?: 0
            tvName.text = ("count=" + courseCount + " ,id=" + courseId + " , "
                    + currentCourse?.getDetail(this))
        } catch (e: Exception) {
            Log.e(logTag, "showCourse: failed to load course $courseId", e)
            tvName.text = "Load failed, id=" + courseId
            Toast.makeText(this, "Failed to load course", Toast.LENGTH_SHORT).show()
        }
    }


    private fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onItemClick(view: View?, position: Int) {
        // Ignores clicks that have no view or a negative position, such as
        // RecyclerView.NO_POSITION (-1).
        if (view == null || position < 0) return
        DailyWorkoutIntroActivity.launch(
            this,
            workoutVo,
            0,
            position,
            "daily"
        )
    }

    override fun onMessage(msg: Message?) {
        // The spinner is hidden for every message, even a null one. what 0 marks a failed
        // download, and what 1 a finished one.
        setProgressVisible(false)
        msg ?: return
        if (msg.what == 0) {
            Toast.makeText(this, "下载课程失败", Toast.LENGTH_SHORT).show()
        } else if (msg.what == 1) {
            showCourse(msg.obj as Long)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Exceptions from releasing the adapter or pausing Glide are swallowed, so the teardown
        // below still runs.
        try {
            workoutAdapter?.releaseAll()
            Glide.with(this).pauseRequests()
        } catch (e: Exception) {
        }
        // Detaching the adapter and dropping the references lets the list and course data be freed
        // along with the activity.
        workoutList?.adapter = null
        workoutList?.removeAllViews()
        workoutVo = null
        workoutAdapter = null
    }

    override fun onPause() {
        super.onPause()
        // Pauses the current adapter while the screen is hidden, and onResume resumes it.
        workoutAdapter?.pauseAll()
    }

    override fun onResume() {
        super.onResume()
        workoutAdapter?.resumeAll()
    }
}
