package callbacks;

/**
 * Called when the user reports that the voice engine setup did not help.
 */
public interface ProblemCallback {

    void onProblem();

}
