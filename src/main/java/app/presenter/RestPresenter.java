package app.presenter;

import android.content.Context;

import com.kaixin.zouzou.R;

import music.MusicHelper;
import workout.WorkoutData;

/**
 * The voice of the rest page: "have a rest", the next action, then the last seconds.
 */
public class RestPresenter extends ActionPresenter {
    public RestPresenter(WorkoutData workoutData) {
        super(workoutData);
    }

    @Override
    public void start(Context context, boolean ttsPrepared) {
        if (released || !ttsPrepared || MusicHelper.instance.isMuted(context)) return;
        MusicHelper.instance.speak(context, context.getString(R.string.td_have_a_rest) + " "
                + context.getString(R.string.td_next) + " " + getActionText(context), true);
    }
}
