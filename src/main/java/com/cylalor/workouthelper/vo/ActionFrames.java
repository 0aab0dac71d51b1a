package com.cylalor.workouthelper.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The animation of one action: its frames in play order, plus the man and woman roots they were
 * built from and which of the two is used.
 */
public class ActionFrames implements Serializable {
    private final List<ActionFrame> frames;
    private boolean man;
    private String manPath;
    private String womanPath;
    private int actionId;
    private boolean fromDownload;

    public ActionFrames(List<ActionFrame> frames) {
        this.frames = new ArrayList<>(frames);
    }

    public ActionFrame getFrame(int index) {
        return frames.get(index);
    }

    public int size() {
        return frames.size();
    }

    /** The root of the sex in use: manPath for man, womanPath otherwise. */
    public String getCurrentPath() {
        return man ? manPath : womanPath;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setMan(boolean man) {
        this.man = man;
    }

    public void setManPath(String manPath) {
        this.manPath = manPath;
    }

    public void setWomanPath(String womanPath) {
        this.womanPath = womanPath;
    }

    public void setFromDownload(boolean fromDownload) {
        this.fromDownload = fromDownload;
    }
}
