/*
 * Mutable holder for one workout's calories, reps, duration and completed flag; values start at
 * zero and false and change only through the setters, which do no checks.
 */
package app.model;

public class WorkoutStats {
    private int calories;
    private int reps;
    private int duration;
    private boolean completed;

    public int getCalories() {
        return calories;
    }

    public int getReps() {
        return reps;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
