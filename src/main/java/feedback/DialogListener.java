package feedback;

/**
 * The answers of the feedback prompt: the user wants to give feedback, wants to rate, or closed it.
 */
public interface DialogListener {
    void onFeedback();

    void onRate();

    void onDismiss();
}
