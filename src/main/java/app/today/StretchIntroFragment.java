/*
 * Shows a paged description of the actions in one stretch routine. Each action has a preview
 * animation and, when it has a video URL, a switchable web video. loadArguments picks the routine,
 * start index and intro type, setupViews configures the bottom button by type, and showAction
 * renders one action and then calls refreshVideoState to bring the video side in line. The
 * showVideo field records the chosen mode, where true means the animation image is shown.
 * showVideoState with updateFlag false changes only what is visible, so fallbacks never overwrite
 * that choice.
 */
package app.today;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaixin.zouzou.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

import java.util.List;
import java.util.Locale;

import app.model.CueSegment;
import app.util.StepUtils;
import app.util.WebVideoHelper;
import app.util.WorkoutUtils;
import steptracker.stepcounter.pedometer.activity.StretchActivity;
import steptracker.stepcounter.pedometer.widgets.WarmupActionImageView;

public class StretchIntroFragment extends BaseTitleFragment implements View.OnClickListener {
    TextView videoLabel;
    String videoLabelText;
    String animationLabelText;
    ViewGroup videoContainer;
    View bottomArea;

    //状态变量
    List<CueSegment> actions;
    private int actionIndex;
    private int actionCount;
    private int stretchId;
    private int introType;
    String videoUrl;
    boolean showVideo = true; //true显示动画，否则显示视频

    ImageView backView;
    ImageView videoIcon;
    ImageView prevView;
    ImageView nextView;
    ImageView startIcon;
    TextView startView;
    TextView statusView;
    TextView titleView;
    TextView descView;
    WarmupActionImageView previewImage;

    private WebVideoHelper videoPlayer;

    private void bindViews(View view) {
        backView = view.findViewById(R.id.iv_back);
        previewImage = view.findViewById(R.id.iv_preview);
        videoIcon = view.findViewById(R.id.iv_video);
        videoContainer = view.findViewById(R.id.web_rl);
        prevView = view.findViewById(R.id.iv_prev);
        nextView = view.findViewById(R.id.iv_next);
        startIcon = view.findViewById(R.id.iv_start);
        titleView = view.findViewById(R.id.tv_title);
        descView = view.findViewById(R.id.tv_desc);
        statusView = view.findViewById(R.id.tv_status);
        startView = view.findViewById(R.id.tv_start);
        videoLabel = view.findViewById(R.id.tv_video);
        bottomArea = view.findViewById(R.id.v_bottom_area2);
    }

    /**
     * "workout" holds the starting index into the action list. showAction ignores it if it falls
     * outside the list.
     */
    private void loadArguments(Context context) {
        stretchId = getIntArg("stretch", 0);
        actionIndex =  getIntArg("workout", 0);
        introType = getIntArg("type", 0);
        actions = WorkoutUtils.loadWorkouts(context, stretchId, null);

        videoLabelText = context.getString(R.string.video_demo);
        animationLabelText = context.getString(R.string.animation);
    }

    /**
     * Type 0 shows a start button and defaults to the animation, and type 1 shows a continue
     * button. Any other type hides the bottom button and the video toggle, leaving only browsing.
     */
    private void setupViews(Context context) {

        backView.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        videoLabel.setOnClickListener(this);
        bottomArea.setOnClickListener(this);


        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        descView.setMovementMethod(new ScrollingMovementMethod());

        boolean animMode = false;
        if (introType == 0) {
            startView.setText(R.string.start);
            animMode = true;
        } else if (introType == 1) {
            startView.setText(R.string.btn_continue);
        } else {
            bottomArea.setVisibility(View.GONE);
            startIcon.setVisibility(View.GONE);
            startView.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            videoLabel.setVisibility(View.GONE);
        }
        // Passing updateFlag true stores animMode as the remembered mode. As a result, types other
        // than 0 begin in video mode whenever the first action has a URL.
        showVideoState(animMode, true);
        showAction(actionIndex);
    }



    /**
     * Nulling the field matters because startVideo and onReady test videoPlayer for null.
     * startVideo uses the test to decide whether to build a new player, and onReady uses it to
     * ignore a late callback.
     */
    private void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * Used when in-page playback fails or is unsupported. It reuses or creates a helper and calls
     * openInYoutube, and both callers release the helper right after.
     */
    private void prepareVideo() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null && videoUrl != null) {
            if (videoPlayer == null) {
                videoPlayer = new WebVideoHelper((ShadowActivity) activity, videoUrl);
            }
            videoPlayer.openInYoutube();
        }
    }

    /**
     * The first call creates the helper and loads it into videoContainer, switching to the video
     * only on onReady. Later calls reuse the helper, show the container and reload.
     */
    private void startVideo() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null && videoUrl != null) {
            if (videoPlayer == null) {
                videoPlayer = new WebVideoHelper((ShadowActivity) activity, videoUrl);
                videoPlayer.load(videoContainer , new WebVideoHelper.PlayerCallback() {
                    @Override
                    public void onReady() {
                        // The null check skips the switch when the player was released before it
                        // became ready, for example after onDestroyView.
                        if (videoPlayer != null) {
                            showVideoState(false, false);
                        }
                    }

                    @Override
                    public void onError() {
                        // On error it falls back exactly as for unsupported devices: it calls
                        // openInYoutube, drops the helper, and shows the image without changing
                        // the remembered mode.
                        try  {
                            prepareVideo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        releaseVideo();
                        showVideoState(true, false);
                    }
                });
            } else {
                showVideoState(false, false);
                videoPlayer.reload();
            }
        }
    }

    /**
     * The host activity must be a ShadowActivity or the cast throws. The activity gets result code
     * 101 with key_resume_workout, and sendRefresh runs even when no activity is attached.
     */
    private void finishWithResult(boolean resumWorkout) {
        ShadowActivity activity = (ShadowActivity) getActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("key_resume_workout", resumWorkout);
            activity.setResult(101, intent);
        }
        sendRefresh();
    }


    /**
     * The icon and label always offer the other mode. While the image shows, they carry the video
     * icon and text; while the video shows, they carry the animation ones.
     */
    private void showVideoState(boolean showImage, boolean updateFlag) {
        if (updateFlag) this.showVideo = showImage;
        int vis = showImage ? View.VISIBLE : View.INVISIBLE;
        int istr = showImage ? View.INVISIBLE : View.VISIBLE;
        previewImage.setVisibility(vis);
        videoContainer.setVisibility(istr);

        int imageid = showImage ? R.drawable.vector_ic_sw_video
                : R.drawable.ic_animation;
        String newLabel = showImage ? videoLabelText : animationLabelText;
        videoIcon.setImageResource(imageid);
        Spanned spanned = StepUtils.underlineSpanned(newLabel);
        videoLabel.setText(spanned);
    }

    /**
     * Video mode is detected from the container's visibility, so showVideoState must have set that
     * visibility first. With no URL, this method does nothing.
     */
    private void refreshVideoState() {
        if (videoUrl == null) return;
        if (videoContainer.getVisibility() == View.VISIBLE) {
            if (!isVideoSupported()) {
                try  {
                    prepareVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                releaseVideo();
                showVideoState(true, false);
            } else {
                showVideoState(false, false);
                startVideo();
            }
        } else {
            showVideoState(true, false);
            // Leaving the video pauses the player but keeps it, so switching back goes through
            // reload instead of creating a new player.
            if (videoPlayer != null) videoPlayer.pauseVideo2();
        }
    }

    /**
     * In-page video needs API 21 (Lollipop) or later; below that, only the openInYoutube path is
     * taken.
     */
    private boolean isVideoSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private void showAction(int idx) {
        // An index out of range or a null list leaves the screen unchanged.
        if (idx < 0 || actions == null || idx >= actions.size()) return;

        actionCount = actions.size();
        actionIndex = idx;
        CueSegment cue = actions.get(idx);
        previewImage.setWarmUpAction(cue);
        // An empty URL is stored as null, so every later check needs only a null test.
        videoUrl = TextUtils.isEmpty(cue.videoUrl) ? null : cue.videoUrl;

        titleView.setText(cue.name);
        // A backslash followed by n in the stored text becomes a real line break, so "Hold\nRelax"
        // with a literal backslash shows on two lines.
        descView.setText(cue.description.replace("\\n", "\n"));

        // toggle states of prev/next
        boolean disablePrev = idx == 0;
        // With a single action both ends are reached at once, so prev and next are both disabled
        // and tinted grey (0xff888888) instead of white.
        boolean disableNext = idx == actionCount - 1;
        prevView.setEnabled(!disablePrev);
        prevView.setColorFilter(disablePrev ? 0xff888888 : 0xffffffff);
        nextView.setEnabled(!disableNext);
        nextView.setColorFilter(disableNext ? 0xff888888 : 0xffffffff);

        // The index is shown 1-based, so index 2 of 10 actions reads "3/10".
        statusView.setText(String.format(
                Locale.getDefault(), "%d/%d", actionIndex + 1, actionCount));
        // In video mode, an existing player is pointed at the new action's URL before the refresh.
        if (!showVideo && videoPlayer != null) {
            videoPlayer.setVideoUrl(videoUrl);
        }
        // An action without video forces the remembered mode back to the animation. Moving on to a
        // later action that has video then does not switch to video by itself.
        if (!showVideo && videoUrl == null) {
            showVideo = true;
        }
        if (videoUrl == null) {
            videoIcon.setVisibility(View.INVISIBLE);
            videoLabel.setVisibility(View.INVISIBLE);
        } else {
            videoIcon.setVisibility(View.VISIBLE);
            videoLabel.setVisibility(View.VISIBLE);
        }
        showVideoState(showVideo, false);
        // Runs last because refreshVideoState reads the container visibility that showVideoState
        // has just set.
        refreshVideoState();
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final View view = inflater.inflate(R.layout.frag_stretch_intro, container, false);
        bindViews(view);
        loadArguments(context);
        setupViews(context);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        backView.setOnClickListener(null);
        videoIcon.setOnClickListener(null);
        videoLabel.setOnClickListener(null);
        bottomArea.setOnClickListener(null);
        prevView.setOnClickListener(null);
        nextView.setOnClickListener(null);
        bottomArea.setOnClickListener(null);
        releaseVideo();
    }

    @Override
    public String getPageName() {
        return "锻炼说明页";
    }


    @Override
    public void onClick(View v) {
        int newFlag = 0;
        switch (v.getId()) {
            case R.id.tv_video:
            case R.id.iv_video:
                // Flips the remembered mode. When video is the chosen mode, newFlag becomes 1 and
                // the image returns; when the image is chosen, newFlag becomes 0 and the video is
                // tried.
                newFlag = !showVideo ? 1 : 0;
                showVideoState(newFlag == 1, true);
                refreshVideoState();
                break;
            case R.id.iv_back:
                finishWithResult(true);
                break;
            case R.id.iv_prev:
                showAction(actionIndex - 1);
                break;
            case R.id.iv_next:
                showAction(actionIndex + 1);
                break;
            case R.id.v_bottom_area2:
                // Type 0 launches the stretch activity for this routine and then calls
                // sendRefresh. Any other type returns with resume set to true.
                if (introType == 0) {
                    StretchActivity.startStretch(v.getContext(), stretchId, null);
                    sendRefresh();
                } else {
                    finishWithResult(true);
                }
                break;
        }
    }

    @Override
    public CharSequence getTitleText(Context context) {
        return null;
    }
}
