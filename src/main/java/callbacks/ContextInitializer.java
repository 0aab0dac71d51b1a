/*
 * Callback contract for code that sets itself up from a Context.
 */
package callbacks;

import android.content.Context;

public interface ContextInitializer {
    void initialize(Context context);
}
