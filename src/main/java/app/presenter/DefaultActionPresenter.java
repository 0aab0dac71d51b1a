package app.presenter;

import android.content.Context;

import com.kaixin.zouzou.R;

import music.MusicHelper;
import workout.WorkoutData;

/**
 * The voice of the ready page: "ready to go" and the first action, then the last seconds.
 */
public class DefaultActionPresenter extends ActionPresenter {
    public DefaultActionPresenter(WorkoutData workoutData) {
        super(workoutData);
    }

    @Override
    public void onReady(Context context) {
        if (released || MusicHelper.instance.isMuted(context)) return;
        MusicHelper.instance.speak(context, context.getString(R.string.td_ready_to_go) + " " + getActionText(context), true);
    }
}
