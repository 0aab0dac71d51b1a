package app.presenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import workout.WorkoutData;

/**
 * The voice of a challenge page, which keeps the time done for its info lines and refreshes
 * them on the page's info text while it shows.
 */
public class ChallengePresenter extends ActionPresenter {
    private int elapsed;
    private int total;
    private boolean voiceOn;

    public ChallengePresenter(WorkoutData workoutData) {
        super(workoutData);
    }

    @Override
    public void onTick(Context context, int elapsed, int total, boolean ttsPrepared, TextView info) {
        this.elapsed = elapsed;
        this.total = total;
        this.voiceOn = ttsPrepared;
        super.onTick(context, elapsed, total, ttsPrepared, info);
        if (info != null && info.getVisibility() == View.VISIBLE) {
            info.setText(getInfoHeader(context) + "\n" + getInfoBody(context) + "\n" + getInfoFooter(context));
        }
    }

    public String getInfoHeader(Context context) {
        return workoutData.getCurrentExercise().name;
    }

    public String getInfoBody(Context context) {
        return elapsed + "/" + total + " s";
    }

    public String getInfoFooter(Context context) {
        return "voice " + (voiceOn ? "on" : "off");
    }
}
