/*
 * Binds each recent-workout entry into a list row. The title and icon come from
 * WorkoutCategoryHelper, looked up by the workout id, and the description shows how many times the
 * workout was done. Before each bind the title's text size is reset to its first-seen size, and
 * the title is shrunk if its measured width goes past a limit that is worked out once from the
 * screen width.
 */
package steptracker.stepcounter.pedometer.dailyworkout.adapter;

import app.view.DensityUtils;
import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldadex.workout.data.model.RecentWorkout;
import com.kaixin.zouzou.R;

import app.util.ViewHelper;

import java.util.List;

import app.download.ImageLoader;

import app.workout4.WorkoutCategoryHelper;

public class RecentlyAdapter extends BaseQuickAdapter<RecentWorkout, BaseViewHolder> {

    private int maxTextWidth;

    public RecentlyAdapter(int layoutResId, List<RecentWorkout> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecentWorkout workout) {
        if (workout == null) {
            return;
        }

        Context context = helper.itemView.getContext();

        Long workoutId = workout.getWorkoutId();
        int workedCount = workout.getWorkedCount();
        String url = WorkoutCategoryHelper.instance.getCategoryTip(context, workoutId);

        ImageView iconView = helper.getView(R.id.iv_icon);
        TextView titleView = helper.getView(R.id.tv_title);
        TextView desView = helper.getView(R.id.tv_desc);

        titleView.setText(WorkoutCategoryHelper.instance.getCategoryLabel(mContext, workoutId));
        // The limit is computed on the first bind and then reused for every row. For example, a
        // 1080px screen at 3x density gives (1080 - 432) * 2 = 1296px.
        if(maxTextWidth <= 0){
            maxTextWidth = (DensityUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 144.0F))*2 ;
        }
        // The original size is stored as a tag keyed by the title id, so a recycled row that was
        // shrunk for a long title gets its size back before it is measured again. Without this,
        // sizes in reused rows could only ever go down.
        Object defaultTitleSize = titleView.getTag(R.id.tv_title);
        if (defaultTitleSize instanceof Float) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) defaultTitleSize);
        } else {
            titleView.setTag(R.id.tv_title, titleView.getTextSize());
        }
        float currentTextWidth = ViewHelper.measureTextWidth(titleView);

        if(maxTextWidth < currentTextWidth){
            // 可以自己根据需求修改字号变换规则
            ViewHelper.shrinkTextToLines(titleView,titleView.getText().toString(),1,3,maxTextWidth,0);
        }

        // The singular string is used only for exactly 1. Zero and all other counts use the plural
        // format.
        desView.setText(1 == workedCount ?
                mContext.getString(R.string.one_time, "1") :
                mContext.getString(R.string.x_time, workedCount + ""));

        ImageLoader.loadDrawable(context, url).into(iconView);
    }
}
