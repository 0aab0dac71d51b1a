/*
 * Contract for any object that can supply an Android Context on demand.
 */
package app.storage;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
