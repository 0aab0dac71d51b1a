package exercise;

import java.io.Serializable;
import java.util.List;

/**
 * One exercise of the exercise library: its texts, video, default unit and the frame lists of
 * the man and woman animations.
 */
public class ExerciseVo implements Serializable {
    public int id;
    public String name;
    public String description;
    public String videoUrl;
    public String coachTips;
    /** "s" for timed exercises; a workout's action may override it. */
    public String unit;
    /** False when the exercise is done for a time rather than counted. */
    public boolean countable = true;
    /** Done on each side in turn, so half the count goes to each side. */
    public boolean hasRest;
    /** Whether the half count is shown while the action runs. */
    public boolean showHalf;
    public boolean singleLineTitle;
    public List<ExerciseFrame> manFrames;
    public List<ExerciseFrame> womanFrames;

    public boolean isTimeBased() {
        return !countable;
    }

    /** A copy whose fields can be changed without touching this one; the frame lists are shared. */
    public ExerciseVo copy() {
        ExerciseVo vo = new ExerciseVo();
        vo.id = id;
        vo.name = name;
        vo.description = description;
        vo.videoUrl = videoUrl;
        vo.coachTips = coachTips;
        vo.unit = unit;
        vo.countable = countable;
        vo.hasRest = hasRest;
        vo.showHalf = showHalf;
        vo.singleLineTitle = singleLineTitle;
        vo.manFrames = manFrames;
        vo.womanFrames = womanFrames;
        return vo;
    }
}
