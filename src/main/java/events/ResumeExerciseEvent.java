package events;

/**
 * Resumes the exercise from the pause page.
 */
public class ResumeExerciseEvent extends BaseEvent {
}
