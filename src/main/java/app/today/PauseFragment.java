/*
 * Shows a paused workout: a bottom card with the current segment's image, remaining time and name,
 * plus resume and end buttons. A caller supplies the timeline through setWorkout or loadWorkout
 * before the view is created. onCreateView then binds the views and fills them from that timeline.
 * Clicks and back navigation report to the host through sendResult, and each handled click is also
 * logged as an event.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;

import app.model.CueSegment;
import app.model.SegmentCountdown;
import app.model.TextStepTimeline;
import app.model.WorkoutTimer;
import app.util.ErrorLogger;
import app.util.ViewHelper;
import app.util.WorkoutUtils;

import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class PauseFragment extends BaseFragment implements View.OnClickListener {
    WarmupActionImageView actionImage;
    TextView titleText;
    TextView descText;
    TextView timeText;
    View bottomCard;
    ImageView resumeButton;
    ImageView endButton;

    TextStepTimeline workout;


    /**
     * The icon, title, time and description are looked up inside the bottom card rather than the
     * root, so they must be children of v_bottom.
     */
    private void bindViews(View root) {
        resumeButton = root.findViewById(R.id.iv_resume);
        endButton = root.findViewById(R.id.iv_end);

        bottomCard = root.findViewById(R.id.v_bottom);
        actionImage = bottomCard.findViewById(R.id.iv_icon);
        titleText = bottomCard.findViewById(R.id.tv_title);
        timeText = bottomCard.findViewById(R.id.tv_time);
        descText = bottomCard.findViewById(R.id.tv_desc);
    }

    private void prepareLayout(Context ctx) {
    }

    /**
     * Needs bindViews to have run first. With no workout set, only the listeners, title and text
     * styling are applied and the card's data views stay empty.
     */
    private void populateViews(Context ctx) {
        resumeButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        titleText.setText(R.string.current);
        WorkoutUtils.applyTextViewStateX(timeText, true);
        WorkoutUtils.applyTextViewStateX(titleText, true);
        WorkoutUtils.applyTextViewStateX(descText, true);

        TextStepTimeline wk = workout;
        if (wk != null) {
            CueSegment e = wk.getCurrentSegment();
            if (e != null) {
                actionImage.setWarmUpAction(e);
            }
            timeText.setText(WorkoutUtils.formatTimeOrReps(wk.getRemainingSeconds(), false));
            descText.setText(wk.getCurrentName());
            // Measuring against the screen width gives descText a width before shrinking, as this runs
            // before the first layout pass.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    ctx.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
            // An unspecified height lets the card take its content height, so only the width is
            // limited.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            bottomCard.measure(widthSpec, spec);
            // Uses the width measured just above, so the card must be measured before this call.
            ViewHelper.shrinkTextToLines(descText, String.valueOf(descText.getText()), 2, 4,
                    descText.getMeasuredWidth(), 0);

            // getTextSize returns pixels, hence COMPLEX_UNIT_PX; the time text takes the
            // description's possibly reduced size so both match.
            float sp = descText.getTextSize();
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        View root = inflater.inflate(R.layout.frag_stretch_pause, parent, false);
        bindViews(root);
        prepareLayout(ctx);
        populateViews(ctx);
        return root;
    }

    @Override
    public String getPageName() {
        return "锻炼暂停页";
    }

    @Override
    public void onClick(View v) {
        Context ctx = v.getContext();
        String label;
        int id = v.getId();
        // Resume sends 4097 with false and end sends 4104 with null. Any other view returns early,
        // so nothing is logged for it.
        if (id == R.id.iv_resume) {
            sendResult(4097, false);
            label = "继续";
        } else if (id == R.id.iv_end) {
            sendResult(4104, null);
            label = "End";
        } else {
            return;
        }

        ErrorLogger.trackEventSample1(ctx, "点击", getPageName(), label, null);
    }

    @Override
    public boolean handleBackNav() {
        // Sends the same result as the resume button, but only when a workout is set; false is
        // returned either way.
        if (workout != null) {
            sendResult(4097, false);
        }
        return false;
    }

    public void setWorkout(TextStepTimeline workout) {
        this.workout = workout;
    }

    public void loadWorkout(WorkoutTimer data) {
        // Takes the head segment for 0L; if it is not a TextStepTimeline, the workout field keeps
        // whatever it held before, possibly null.
        SegmentCountdown sc = data.getHeadSegment(0L);
        if (sc instanceof TextStepTimeline) {
            setWorkout((TextStepTimeline) sc);
        }
    }

}
