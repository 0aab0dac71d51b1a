package app.shower;

import com.tencent.shadow.core.runtime.ShadowActivity;

import adrequest.AdRequest;

/**
 * One ad source: loads its ad for a request and reports through the callback.
 */
public abstract class MediationAdapter {

    /** A label for logs: the source and its slot. */
    public abstract String getAdTag();

    public abstract void load(ShadowActivity activity, AdRequest adRequest, AdMediationListener.Callback listener);

    public abstract void destroy(ShadowActivity activity);

    protected String formatTag(String id) {
        return id == null ? "" : id;
    }
}
