package com.cylalor.workouthelper.vo;

import java.io.Serializable;

/**
 * One image of an action animation: where it is and how many milliseconds it stays on screen.
 */
public class ActionFrame implements Serializable {
    public String url;
    public int rate;

    public ActionFrame(String url, int rate) {
        this.url = url;
        this.rate = rate;
    }
}
