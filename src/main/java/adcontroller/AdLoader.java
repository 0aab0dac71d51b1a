/*
 * Tries the sources of an ad list one after another until one loads, for the controllers of each
 * kind of ad. load resets the state and calls loadNext, which takes the next request, builds its
 * adapter by reflection from the unit id and hands it a callback. A failure destroys that adapter
 * and moves to the next request, while running out of requests or losing the activity ends in
 * onAllFailed. The adapter field holds the source now in play, and callbacks from any other source
 * are dropped.
 */
package adcontroller;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tencent.shadow.core.runtime.ShadowActivity;

import java.lang.ref.WeakReference;

import adlist.AdItemList;
import admodel.AdError;
import adrequest.AdRequest;
import app.shower.AdMediationListener;
import app.shower.MediationAdapter;

/**
 * Mediates between the sources of an ad list: tries them in order until one loads. A request's
 * unit id names the adapter class of its source.
 */
abstract class AdLoader {
    protected AdItemList adItems;
    protected MediationAdapter adapter;
    protected boolean loaded;
    private int index;
    private boolean nextOnFail;
    private WeakReference<ShadowActivity> activityRef;

    /** Whether an adapter of this class can serve this controller's kind of ad. */
    protected abstract boolean accepts(MediationAdapter adapter);

    protected abstract void onSourceLoaded(Context context, View adView);

    protected abstract void onAllFailed(AdError error);

    protected void onSourceShown(Context context) {
    }

    protected abstract void onSourceClicked(Context context);

    protected void onSourceDismissed(Context context) {
    }

    public void load(ShadowActivity activity, AdItemList adItems, boolean nextOnFail) {
        this.adItems = adItems;
        this.nextOnFail = nextOnFail;
        this.activityRef = new WeakReference<>(activity);
        this.index = 0;
        this.loaded = false;
        loadNext(null);
    }

    public boolean isLoaded() {
        return loaded;
    }

    private void loadNext(AdError lastError) {
        ShadowActivity activity = activityRef == null ? null : activityRef.get();
        // Without nextOnFail only the first source is tried: once it has been taken index is 1, so
        // its failure ends the list at once with its own error. With a list of three and
        // nextOnFail set, a third failure leaves index at 3, which equals the size.
        if (activity == null || adItems == null || index >= adItems.size() || (index > 0 && !nextOnFail)) {
            onAllFailed(lastError != null ? lastError : new AdError("no ad source loaded"));
            return;
        }
        final AdRequest request = adItems.get(index++);
        final MediationAdapter source = createAdapter(request.getUnitId());
        if (source == null) {
            loadNext(new AdError(request.getUnitId() + ": no adapter for this source"));
            return;
        }
        adapter = source;
        source.load(activity, request, new AdMediationListener.Callback() {
            @Override
            public void onLoaded(Context context, View adView) {
                // A source replaced by destroy or by a newer load no longer equals adapter, so its
                // late result is ignored.
                if (adapter != source) {
                    return;
                }
                loaded = true;
                onSourceLoaded(context, adView);
            }

            @Override
            public void onFailed(Context context, AdError error) {
                if (adapter != source) {
                    return;
                }
                Log.i("ads>AdLoader", String.valueOf(error));
                ShadowActivity current = activityRef.get();
                if (current != null) {
                    source.destroy(current);
                }
                // Cleared before moving on so that any further load result of the failed source is
                // ignored.
                adapter = null;
                loadNext(error);
            }

            @Override
            public void onShown(Context context) {
                onSourceShown(context);
            }

            @Override
            public void onClicked(Context context) {
                onSourceClicked(context);
            }

            @Override
            public void onDismissed(Context context) {
                onSourceDismissed(context);
            }
        });
    }

    private MediationAdapter createAdapter(String className) {
        if (className == null) {
            return null;
        }
        try {
            // Needs a no-argument constructor; a missing class, a constructor that cannot be
            // called or a class this controller does not accept all give null, which loadNext
            // counts as a failed source.
            Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
            if (instance instanceof MediationAdapter && accepts((MediationAdapter) instance)) {
                return (MediationAdapter) instance;
            }
        } catch (Throwable e) {
            Log.i("ads>AdLoader", className + ": " + e);
        }
        return null;
    }

    public void destroy(ShadowActivity activity) {
        if (adapter != null) {
            adapter.destroy(activity);
            adapter = null;
        }
        // With adItems gone, the subclasses' listener lookups yield null, so events after destroy
        // reach no listener.
        loaded = false;
        adItems = null;
    }
}
