package app.actionplayer;

import android.content.Context;

import com.cylalor.workouthelper.vo.ActionFrames;
import com.peppa.widget.ActionPlayView;

/**
 * Plays the animation of an action inside an ActionPlayView. A player puts its own views into the
 * play view in attach; start (or setFrames) gives it the frames to play.
 */
public abstract class ActionPlayer {
    private final Context context;

    public ActionPlayer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void attach(ActionPlayView actionPlayView);

    /** Plays the frames; a player that loads them in setFrames plays them from there. */
    public void start(ActionFrames actionFrames) {
        setFrames(actionFrames);
    }

    /** Takes the frames to play; a player that plays them in start is given them there. */
    public void setFrames(ActionFrames frames) {
        start(frames);
    }

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void resume();

    public abstract void release();
}
