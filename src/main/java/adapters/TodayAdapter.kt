/*
 * Shows the today screen as a RecyclerView list, with one row type per ChartType: a step dashboard
 * and a daily-average week chart. Each HomeState gives its row type through the ordinal of its
 * mode, which getItemViewType passes on and onCreateViewHolder and onBindViewHolder turn back into
 * a ChartType with fromOrdinal. onCreateViewHolder inflates the layout, sets the row height from
 * the dp values passed to the constructor and recomputes itemWidth. onBindViewHolder later uses
 * itemWidth to shrink the walking-time text. ViewHolder wires the click targets for each row type
 * and hands debounced clicks to the shared OnItemClickListener.
 */
package adapters

import android.annotation.SuppressLint
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import common.util.DimenUtil
import app.util.LanguageUtils
import app.util.ViewHelper
import com.kaixin.zouzou.R
import app.listener.OnItemClickListener
import app.model.ChartType
import app.model.HomeState
import app.model.SessionState
import app.model.WeekStats
import steptracker.stepcounter.pedometer.widgets.WeekGoalView

/**
 * dashboardHeight and averageHeight are in dp and become pixels in onCreateViewHolder; items is
 * read by index and never changed here.
 */
class TodayAdapter(
    private val dashboardHeight: Float,
    private val averageHeight: Float,
    private val items: List<HomeState>,
    private val listener: OnItemClickListener,
) : RecyclerView.Adapter<TodayAdapter.ViewHolder>() {
    /**
     * Written on every onCreateViewHolder and read during binding, so all rows share the width
     * from the last holder created.
     */
    private var itemWidth = 0

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Returns early for an index outside items, so items[position] below cannot throw.
        if (position < 0 || position >= items.size) {
            return
        }
        val context = holder.itemView.context
        val mode = getItemViewType(position)
        val item = items[position]
        // minHeight only ever grows to item.position; a recycled row keeps the larger minHeight
        // from an earlier item.
        if (holder.itemView is ConstraintLayout) {
            val constraintLayout = holder.itemView as ConstraintLayout
            if (item.position > constraintLayout.minHeight) {
                constraintLayout.minHeight = item.position
            }
        }
        when (ChartType.Companion.fromOrdinal(mode)) {
            ChartType.TODAY_DAILY_AVERAGE -> {
                val state = item.payload

                if (state is WeekStats) {
                    // The leading space separates the count from the text next to it in the
                    // layout.
                    holder.averageCountView?.text = " " + state.averageCount
                    holder.weekGoalView?.updateWeek(state.weekProgress, state.weekNames)
                    holder.weekGoalView?.refreshViews()
                }
            }
            ChartType.TODAY_DASHBOARD -> {// steps, distance, calories and walking time
                val session = item.payload
                if (session is SessionState) {
                    // Only the label is taken from this call; the number itself comes from total
                    // on the next line.
                    val steps_text = LanguageUtils.getStepsLabel(context, session.total)
                    holder.stepsView?.text = session.total.toString()
                    // The bar runs from 0 to initialBase and is filled to initialTotal, not to
                    // total or base.
                    holder.progressBar?.max = session.initialBase
                    holder.progressBar?.setProgress(session.initialTotal)
                    holder.distanceView?.text = session.title
                    holder.calorieView?.text = session.summary
                    holder.walkingTimeView?.text = session.label
                    // Needs itemWidth, which onCreateViewHolder has already set before any holder
                    // is bound.
                    ViewHelper.shrinkTextToWidth(holder.walkingTimeView, itemWidth)
                    holder.distanceLabelView?.text = session.subtitle

                    // For example, base 6000 gives "/6000 " and then the step label.
                    holder.goalView?.text = "/" + session.base + " " + steps_text
                    val enabled = session.isEnabled
                    // When enabled, the pause icon and the goal are shown and the steps are fully
                    // opaque; otherwise the paused text and the resume icon are shown and the
                    // steps are drawn at half alpha.
                    if (enabled) {
                        holder.pausedView?.visibility = View.INVISIBLE
                        holder.pauseIcon?.visibility = View.VISIBLE
                        holder.goalView?.visibility = View.VISIBLE
                        holder.resumeIcon?.visibility = View.GONE
                        holder.stepsView?.alpha = 1f
                    } else {
                        if (!enabled) {
                            holder.pausedView?.visibility = View.VISIBLE
                            holder.resumeIcon?.visibility = View.VISIBLE
                            holder.pauseIcon?.visibility = View.GONE
                            holder.goalView?.visibility = View.INVISIBLE
                            holder.stepsView?.alpha = 0.5f
                        }
                    }

                }

            }
            else -> {}
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any other type inflates the empty layout and keeps its own height.
        val viewId = when (ChartType.Companion.fromOrdinal(viewType)) {
            ChartType.TODAY_DASHBOARD -> R.layout.item_today_dashboard
            ChartType.TODAY_DAILY_AVERAGE -> R.layout.item_today_dailyaverage
            else -> R.layout.item_empty
        }
        val inflate = LayoutInflater.from(parent.context).inflate(viewId, parent, false)

        val context = parent.context
        val mode = ChartType.Companion.fromOrdinal(viewType)
        if (mode == ChartType.TODAY_DASHBOARD) {
            inflate.layoutParams.height = DimenUtil.dpToPx(context, dashboardHeight)

        } else if (mode == ChartType.TODAY_DAILY_AVERAGE) {
            inflate.layoutParams.height = DimenUtil.dpToPx(context, averageHeight)
        }
        // For example, a screen width of 360 with the dimension at 60 gives (300 × 0.345) = 103.5,
        // which truncates to 103, and 103 − 5 = 98.
        val screenWidthDp = DimenUtil.screenWidthDp(parent.context)
        itemWidth = ((screenWidthDp - parent.context.resources.getDimension(R.dimen.cm_sp_43))
                * (0.345)).toInt() - 5
        return ViewHolder(inflate, mode)
    }

    override fun getItemCount() = items.size

    /**
     * Must agree with ChartType.fromOrdinal, which turns this ordinal back into the type in both
     * create and bind.
     */
    override fun getItemViewType(position: Int) = items[position].mode.ordinal

    /**
     * Inner, so onClick can reach the adapter's listener and pass this@TodayAdapter.
     */
    inner class ViewHolder constructor(item: View, private val viewType: ChartType) :
        RecyclerView.ViewHolder(item), View.OnClickListener {
        /**
         * Milliseconds; a repeat click on the same view id within this window is dropped.
         */
        private val clickIntervalMs = 400
        /**
         * Keyed by view id and kept per holder, so each button has its own debounce and recycling
         * keeps the old times.
         */
        private val lastClickTimes = HashMap<Int, Long>()

        //steps
        val stepsView: TextView? = item.findViewById(R.id.tv_steps)
        /**
         * Private and kept as a platform type, so the null check below is needed before it is
         * hidden.
         */
        private val editStepsIcon = item.findViewById<ImageView>(R.id.iv_editSteps)
        val pauseIcon: ImageView? = item.findViewById(R.id.iv_pause)
        val resumeIcon: ImageView? = item.findViewById(R.id.iv_resume)
        val goalView: TextView? = item.findViewById(R.id.tv_goal)

        //Paused 仅在暂停步数时显示
        val pausedView: TextView? = item.findViewById(R.id.tv_paused_view)
        //progress
        val progressBar: ProgressBar? = item.findViewById(R.id.pb_progress)

        //Step Count
        private val distanceLayout: View? = item.findViewById(R.id.distance_layout)
        private val calorieLayout: View? = item.findViewById(R.id.calorie_layout)
        private val walkingTimeLayout: View? = item.findViewById(R.id.walking_time_layout)
        val distanceView: TextView? = item.findViewById(R.id.data_distance)//距离
        val distanceLabelView: TextView? = item.findViewById(R.id.tv_label_distance)//距离
        val calorieView: TextView? = item.findViewById(R.id.data_calorie)//卡路里
        val walkingTimeView: TextView? = item.findViewById(R.id.data_walking_time)


        //Daily Average
        val averageCountView: TextView? = item.findViewById(R.id.tv_average_count)
        val weekGoalView: WeekGoalView? = item.findViewById(R.id.week_goal)

        /**
         * Only dashboard rows get listeners on the inner buttons and cells; the other types make
         * just the whole row clickable.
         */
        init {
            val context = item.context
            when (viewType) {
                ChartType.TODAY_DASHBOARD -> {
                    item.setOnClickListener(this)
                    pauseIcon?.setOnClickListener(this)
                    resumeIcon?.setOnClickListener(this)
                    editStepsIcon?.setOnClickListener(this)
                    distanceLayout?.setOnClickListener(this)
                    calorieLayout?.setOnClickListener(this)
                    walkingTimeLayout?.setOnClickListener(this)
                    goalView?.setOnClickListener(this)

                    //竞赛版本需要隐藏修改按钮
                    if (editStepsIcon != null && AppConfig.isCompetitorDetected(item.context)) {
                        editStepsIcon.visibility = View.INVISIBLE
                    }

                    // Narrow screens of 480 dp or less get a smaller text size for the three data
                    // values.
                    if (null != context && DimenUtil.screenWidthDp(context) <= 480) {
                        walkingTimeView?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, context.resources
                                .getDimension(R.dimen.cm_sp_16)
                        )
                        calorieView?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, context.resources
                                .getDimension(R.dimen.cm_sp_16)
                        )
                        distanceView?.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, context.resources
                                .getDimension(R.dimen.cm_sp_16)
                        )
                    }
                }
                else -> {
                    item.setOnClickListener(this)//整条目设置点击事件
                }

            }
        }

        override fun onClick(view: View?) {

            val position = adapterPosition
            // A negative adapterPosition means the holder is no longer tied to a row, so the click
            // is ignored.
            if (position < 0 || view == null) {
                return
            }

            val now = SystemClock.elapsedRealtime()
            // With no earlier entry this is 0, and since elapsedRealtime counts from boot, the
            // first click passes.
            val lastTime = lastClickTimes[view.id] ?: 0L
            // For example, clicks at 1000 and 1300 ms are 300 apart, so the second is dropped; a
            // click at 1401 ms is 401 apart and passes.
            if (now - lastTime <= clickIntervalMs) {
                return
            }

            // Only clicks that pass update the time, so the window counts from the last click that
            // got through.
            lastClickTimes[view.id] = now;
            listener.onItemClick(this@TodayAdapter, position, view)
        }

    }
}
