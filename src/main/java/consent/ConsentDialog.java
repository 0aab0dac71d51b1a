package consent;

/**
 * The user agreement (consent) prompt; callers hear its outcome through ResultCallback.
 */
public class ConsentDialog {

    public interface ResultCallback {
        /**
         * ret is true when the user has given an answer to the agreement.
         */
        void onResult(boolean ret);
    }
}
