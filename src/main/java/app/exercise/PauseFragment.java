/*
 * Shows the pause screen for the current action: its name, reps or formatted duration, position in
 * the action list, a looping frame animation and a segmented progress bar. bindData fills the
 * views, guarded by isDataReady, and the resume, screen and quit clicks are turned into EventBus
 * events rather than handled here. Resuming and the back action both post ResumeExerciseEvent, so
 * they behave the same to whatever listens.
 */
package app.exercise;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;

import app.config.LayoutIds;
import app.config.DrawableIds;
import app.config.StringIds;
import app.config.ViewIds;
import events.ExitEvent;
import events.SettingsEvent;
import events.ResumeExerciseEvent;
import org.greenrobot.eventbus.EventBus;
import app.presenter.TimeFormatter;

public class PauseFragment extends BaseExerciseFragment implements View.OnClickListener {
    /**
     * Time at which the screen was bound, in milliseconds since the epoch.
     */
    protected long startTime;
    protected CardView cardView;
    protected TextView resumeText;
    protected TextView quitText;
    protected ViewGroup contentGroup;
    protected View screenView;
    protected TextView repsText;
    protected TextView progressText;
    protected TextView titleText;

    @Override
    public void initViews() {
        loadingBar = (ProgressBar) findViewByIdSafe(ViewIds.pause_progress_bar);
        paddingContainer = (LinearLayout) findViewByIdSafe(ViewIds.pause_progress_container);
        resumeText = (TextView) findViewByIdSafe(ViewIds.pause_resume);
        titleText = (TextView) findViewByIdSafe(ViewIds.pause_title);
        actionPlayView = (ActionPlayView) findViewByIdSafe(ViewIds.pause_action_view);
        cardView = (CardView) findViewByIdSafe(ViewIds.pause_card);
        contentGroup = (ViewGroup) findViewByIdSafe(ViewIds.pause_content);
        screenView = findViewByIdSafe(ViewIds.pause_screen);
        quitText = (TextView) findViewByIdSafe(ViewIds.pause_quit);
        repsText = (TextView) findViewByIdSafe(ViewIds.pause_reps);
        progressText = (TextView) findViewByIdSafe(ViewIds.pause_progress);
    }

    @Override
    protected Animation createSwitchAnimation(boolean forward, int count) {
        return null;
    }

    @Override
    public String getTitle() {
        return "Pause";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_pause;
    }

    /**
     * Background and status-bar padding are wrapped in a catch so a failure there does not stop
     * the rest of the binding. A non-positive id from getBackgroundResId skips setting a
     * background.
     */
    @Override
    public void bindData() {
        super.bindData();
        startTime = System.currentTimeMillis();
        try {
            int bgId = getBackgroundResId();
            if (bgId > 0) contentGroup.setBackgroundResource(bgId);
            applyStatusBarPadding(contentGroup);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if(!isDataReady()) return;
        // An OutOfMemoryError while decoding or playing frames is caught so the screen still binds
        // without the animation.
        try {
            ActionFrames frames = workoutData.getActionFrames(workoutData.getCurrentAction().actionId);
            actionPlayView.setPlayer(getPlayer());
            actionPlayView.play(frames);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (resumeText != null) resumeText.setOnClickListener(this);
        if (titleText != null) titleText.setText(workoutData.getCurrentExercise().name);
        if (repsText != null) {
            // Time-based actions hold seconds, multiplied by 1000 for the formatter, e.g. 30
            // becomes 30000. Rep-based ones show "x 12".
            String text = workoutData.isTimeBased() ?
                    TimeFormatter.format(workoutData.getCurrentAction().time * 1000) :
                    "x " + workoutData.getCurrentAction().time;
            repsText.setText(text);
        }
        if (progressText != null) {
            int total = workoutData.actionList.size();
            // The index is zero-based, so it is shown plus one, e.g. index 2 of 8 actions reads
            // "3/8".
            progressText.setText(getString(StringIds.next) + " " + (workoutData.getCurrentIndex() + 1) + "/" + String.valueOf(total));
        }
        if (screenView != null) screenView.setOnClickListener(this);
        if (quitText != null) quitText.setOnClickListener(this);
        buildProgressSegments(loadingBar, paddingContainer);
    }

    @Override
    public void onBackRequested() {
        EventBus.getDefault().post(new ResumeExerciseEvent());
    }

    /**
     * The resume button posts a resume event, tapping the screen posts a settings event and quit
     * posts an exit event.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.pause_resume) postSkip();
        else if (id == ViewIds.pause_screen) postPause();
        else if (id == ViewIds.pause_quit) postQuit();
    }

    /**
     * Subclasses can return another drawable, or zero or less to keep the layout's own background.
     */
    protected int getBackgroundResId() {
        return DrawableIds.pause_background;
    }

    protected void postQuit() {
        EventBus.getDefault().post(new ExitEvent());
    }

    protected void postPause() {
        EventBus.getDefault().post(new SettingsEvent());
    }

    protected void postSkip() {
        EventBus.getDefault().post(new ResumeExerciseEvent());
    }
}
