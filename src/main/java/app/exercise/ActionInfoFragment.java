/*
 * Shows the detail screen for the current workout action, with its name, reps or duration,
 * optional rest line and description, and lets the user switch between the looping frame animation
 * and a web video player. loadData fills the summary fields from workoutData and the fragment
 * arguments, and bindData then pushes them into views found by initViews. watchStatus records
 * which mode is shown: 0 shows the animation and content, 1 shows the player container.
 * videoLoader is created lazily by loadVideo, reused while it exists, paused on stop and released
 * on destroy or after the video-finished path.
 */
package app.exercise;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.shadow.core.runtime.ShadowActivity;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;

import app.config.DrawableIds;
import app.config.LayoutIds;
import app.config.StringIds;
import app.config.ViewIds;
import exercise.ExerciseVo;
import app.presenter.PresenterHelper;
import app.presenter.PresenterHolder;
import app.workout3.WebVideoPlayer;

public class ActionInfoFragment extends BaseExerciseFragment implements View.OnClickListener {
    protected ActionFrames actionFrames;
    protected ActionListVo actionInfo;
    protected TextView repsText;
    protected TextView repsRestText;
    protected ViewGroup contentGroup;
    protected TextView descriptionText;
    protected View toggleButton;
    protected TextView toggleText;
    protected ImageView toggleImage;
    protected View skipButton;
    protected String repsRestSummary;
    protected String repsSummary;
    protected String description;
    /**
     * Null until loadVideo first succeeds in creating a player, and set back to null whenever it
     * is released, so a null check decides between creating and reusing a player.
     */
    protected WebVideoPlayer videoLoader;
    protected String videoPath;
    protected ViewGroup playerContainer;
    protected ConstraintLayout rootLayout;
    /**
     * Decides in bindData whether the progress bar and segment container are shown; loadData as
     * shown always sets it to true.
     */
    protected boolean showInfo;
    protected boolean timeBased;
    /**
     * 0 means the animation layout is shown, 1 means the video player layout is shown; it can be
     * seeded from the "info_watch_status" argument so a recreated screen reopens in the same mode.
     */
    protected int watchStatus = 0;

    /**
     * Does nothing when no frames were found for the current action, leaving the play view without
     * a player.
     */
    private void setupPlayer() {
        if (actionFrames != null) {
            actionPlayView.setPlayer(getPlayer());
            actionPlayView.play(actionFrames);
        }

    }

    private void reloadVideo() {
        loadVideo();
    }

    protected void onPlayerClick() {
    }

    protected void onSkipClick() {
        onBackRequested();
    }

    /**
     * Flips between the two modes: entering mode 1 switches the layout to the player container
     * before loading, so the user sees the container while the video loads; leaving it pauses
     * rather than releases the player, so a later toggle reuses it through loadVideo's early
     * return.
     */
    protected void onToggleClick() {
        if (watchStatus == 0) {
            watchStatus = 1;
            showInfoState();
            loadVideo();
        } else {
            watchStatus = 0;
            showVideoState();
            if (videoLoader != null) videoLoader.pause();
        }
    }

    /**
     * Requires the fragment to be attached because the player is built from the host activity,
     * which is cast to ShadowActivity. If a player already exists, it only switches the layout
     * back to the player container and returns without loading again.
     */
    protected void loadVideo() {
        if (!isAdded() || getActivity() == null) return;
        if (videoLoader != null) {
            showInfoState();
            return;
        }
        videoLoader = new WebVideoPlayer((ShadowActivity) getActivity(), actionInfo.actionId, videoPath, String.valueOf(PresenterHolder.instance.getIndex()));
        // The failure callback runs onVideoFinished, which opens the video externally and tears
        // the player down, and the loaded callback runs onVideoError, which calls the
        // onPreparePlay hook and shows the player layout.
        videoLoader.loadVideo(playerContainer, new WebVideoPlayer.VideoListener() {
            @Override
            public void onFailed() {
                ActionInfoFragment.this.onVideoFinished();
            }

            @Override
            public void onLoaded() {
                ActionInfoFragment.this.onVideoError();
            }
        });
    }

    /**
     * Resets to mode 0, hands the video to YouTube through the player, then releases and clears it
     * so the next toggle builds a new one.
     */
    protected void onVideoFinished() {
        showVideoState();
        watchStatus = 0;
        if (videoLoader != null) {
            videoLoader.openInYouTube();
            videoLoader.release();
            videoLoader = null;
        }
        // Runs after showVideoState, so the content group ends up hidden even though
        // showVideoState just made it visible.
        hideContent();
    }

    protected void onVideoError() {
        if (!isAdded()) return;
        onPreparePlay();
        showInfoState();
    }

    /**
     * Hides the frame animation and the text content and shows only the player container, with the
     * toggle relabelled for this mode. All three visibility changes are skipped when the fragment
     * is detached.
     */
    protected void showInfoState() {
        if (!isAdded()) return;
        if (toggleText != null) toggleText.setText(getString(StringIds.info_state_label));
        if (toggleImage != null) toggleImage.setImageResource(DrawableIds.info_state_icon);
        if (toggleButton != null) toggleButton.setBackgroundResource(DrawableIds.info_state_background);
        if (actionPlayView != null) actionPlayView.setVisibility(View.GONE);
        if (playerContainer != null) playerContainer.setVisibility(View.VISIBLE);
        if (contentGroup != null) contentGroup.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoLoader != null) {
            videoLoader.release();
            videoLoader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Pauses only; the player is kept so playback can continue when the screen returns, and it is
     * released only in onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (videoLoader != null) {
            videoLoader.pause();
        }
    }

    @Override
    protected Animation createSwitchAnimation(boolean forward, int count) {
        return null;
    }

    @Override
    public void initViews() {
        super.initViews();
        actionPlayView = (ActionPlayView) findViewByIdSafe(ViewIds.info_action_view);
        loadingBar = (ProgressBar) findViewByIdSafe(ViewIds.info_progress_bar);
        paddingContainer = (LinearLayout) findViewByIdSafe(ViewIds.info_progress_container);
        skipButton = findViewByIdSafe(ViewIds.info_skip);
        repsText = (TextView) findViewByIdSafe(ViewIds.info_reps);
        repsRestText = (TextView) findViewByIdSafe(ViewIds.info_reps_rest);
        descriptionText = (TextView) findViewByIdSafe(ViewIds.info_description);
        contentGroup = (ViewGroup) findViewByIdSafe(ViewIds.info_content);
        toggleButton = findViewByIdSafe(ViewIds.info_toggle);
        toggleImage = (ImageView) findViewByIdSafe(ViewIds.info_toggle_image);
        toggleText = (TextView) findViewByIdSafe(ViewIds.info_toggle_text);
        playerContainer = (ViewGroup) findViewByIdSafe(ViewIds.info_video_container);
        rootLayout = (ConstraintLayout) findViewByIdSafe(ViewIds.info_root);
    }

    @Override
    public String getTitle() {
        return "Info";
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_info;
    }

    /**
     * loadData must run first because every text and flag used below is filled by it. The rest
     * line is hidden rather than left blank when there is no rest summary.
     */
    @Override
    public void bindData() {
        super.bindData();
        loadData();
        applyStatusBarPadding(rootLayout);
        if (actionPlayView != null) setupPlayer();
        if (skipButton != null) skipButton.setOnClickListener(this);
        if (repsText != null) repsText.setText(repsSummary);
        if (repsRestText != null) {
            if (!TextUtils.isEmpty(repsRestSummary)) {
                repsRestText.setVisibility(View.VISIBLE);
                repsRestText.setText(repsRestSummary);
            } else {
                repsRestText.setVisibility(View.GONE);
            }
        }
        if (descriptionText != null) descriptionText.setText(description);
        if (actionPlayView != null) actionPlayView.setOnClickListener(this);
        if (showInfo) {
            if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
            if (paddingContainer != null) paddingContainer.setVisibility(View.VISIBLE);
            buildProgressSegments(loadingBar, paddingContainer);
        } else {
            if (loadingBar != null) loadingBar.setVisibility(View.GONE);
            if (paddingContainer != null) paddingContainer.setVisibility(View.GONE);
        }
        if (toggleButton != null) {
            // Without a video there is nothing to toggle to
            if (TextUtils.isEmpty(videoPath)) {
                // INVISIBLE keeps the button's layout space. The early return skips the
                // watchStatus restore below, so a saved mode 1 is ignored when there is no video.
                toggleButton.setVisibility(View.INVISIBLE);
                showVideoState();
                return;
            }
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setOnClickListener(this);
        }
        // A saved mode 1 (from the arguments) rebuilds or reuses the player so the screen reopens
        // on the video.
        if (watchStatus == 0) showVideoState();
        else {
            showInfoState();
            reloadVideo();
        }
    }

    @Override
    public void onBackRequested() {
        PresenterHelper.goBack();
    }

    /**
     * Dispatches by view id; the three ids match the views given this fragment as click listener
     * in bindData.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.info_skip) onSkipClick();
        else if (id == ViewIds.info_toggle) onToggleClick();
        else if (id == ViewIds.info_action_view) onPlayerClick();
    }

    public void hideContent() {
        if (!isAdded()) return;
        if (contentGroup != null) contentGroup.setVisibility(View.GONE);
    }

    /**
     * Opposite of showInfoState: hides the player container and shows the frame animation and text
     * content, with the toggle relabelled.
     */
    protected void showVideoState() {
        if (!isAdded()) return;
        if (toggleText != null)
            toggleText.setText(getString(StringIds.video_state_label));
        if (toggleImage != null) toggleImage.setImageResource(DrawableIds.video_state_icon);
        if (toggleButton != null) toggleButton.setBackgroundResource(DrawableIds.video_state_background);
        if (playerContainer != null) playerContainer.setVisibility(View.GONE);
        if (actionPlayView != null) actionPlayView.setVisibility(View.VISIBLE);
        if (contentGroup != null) contentGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Empty hook that onVideoError calls before switching to the player layout.
     */
    protected void onPreparePlay() {
    }

    /**
     * The rest line is shown only for rep-based exercises with rest and uses half the action's
     * time, e.g. time 12 gives rest x 6. The main line reads "name x 12" for reps, or "name 30s"
     * when the workout is time-based and time is 30.
     */
    protected void loadData() {
        Bundle args = getArguments();
        if (args != null) watchStatus = args.getInt("info_watch_status", 0);
        else watchStatus = 0;
        ExerciseVo info = workoutData.getCurrentExercise();
        actionInfo = workoutData.getCurrentAction();
        timeBased = workoutData.isTimeBased();
        repsRestSummary = (info.hasRest && !timeBased) ? getString(StringIds.rest) + " x " + actionInfo.time / 2 : null;
        repsSummary = info.name + " x " + actionInfo.time;
        if (timeBased) repsSummary = info.name + " " + actionInfo.time + "s";
        description = info.description;
        videoPath = workoutData.getVideoPath(getActivity());
        actionFrames = workoutData.getActionFrames(workoutData.getCurrentAction().actionId);
        showInfo = true;
    }
}
