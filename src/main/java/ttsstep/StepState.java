package ttsstep;

/**
 * The check the voice engine setup guide is at: the Google engine, then its voice data.
 */
public enum StepState {
    STEP1,
    STEP2,
    DONE
}
