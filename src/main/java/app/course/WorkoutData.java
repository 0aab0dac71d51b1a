package app.course;

/**
 * One course of the course config, as WorkoutDataCache builds it: its order, texts from the
 * strings table, calories, time, action count and the man and woman image paths.
 */
public class WorkoutData {
    public int idx;
    public String title;
    public String desc;
    public double calorie;
    public int time;
    public int count;
    public String imgMalePath;
    public String imgFemalePath;
}
