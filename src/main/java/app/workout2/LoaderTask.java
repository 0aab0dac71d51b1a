/*
 * Abstract base for a load job that keeps the context and its LoadParams; getId names the job,
 * subclasses define start, and OnFinishListener receives that id when the job ends.
 */
package app.workout2;

import android.content.Context;

public abstract class LoaderTask {

    protected Context context;
    private LoadParams params;

    public LoaderTask(Context context, LoadParams params) {
        this.context = context;
        this.params = params;
    }

    public LoadParams getParams() {
        return params;
    }

    public abstract void start();

    public static abstract class LoadParams {
        public abstract long getId();
    }

    public interface OnFinishListener {
        void onFinish(long id);
    }

}
