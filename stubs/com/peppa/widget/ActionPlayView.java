// Stands in for com.peppa.widget.ActionPlayView of the exercise-animation player library (not
// served): a FrameLayout that hosts the app's ActionPlayer and passes play/pause/resume to it.
package com.peppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cylalor.workouthelper.vo.ActionFrames;

import app.actionplayer.ActionPlayer;

public class ActionPlayView extends FrameLayout {
    private ActionPlayer player;

    public ActionPlayView(Context context) {
        super(context);
    }

    public ActionPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionPlayer getPlayer() {
        return player;
    }

    /** A new player is attached here; one it replaces is paused and its views removed. */
    public void setPlayer(ActionPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.pause();
            removeAllViews();
        }
        this.player = player;
        if (player != null) {
            player.attach(this);
        }
    }

    public void play(ActionFrames frames) {
        if (player != null) {
            player.start(frames);
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public void stop() {
        pause();
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
