package exercise;

import java.io.Serializable;

/**
 * One image file of an exercise animation, named relative to the action's frame folder, and how
 * many milliseconds it is shown.
 */
public class ExerciseFrame implements Serializable {
    public String fileName;
    public int time;

    public ExerciseFrame(String fileName, int time) {
        this.fileName = fileName;
        this.time = time;
    }
}
