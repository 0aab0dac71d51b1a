/*
 * Reports results from a fragment to its host activity through one reusable ResultHolder. onAttach
 * requires the activity to implement ResultListener and throws a RuntimeException otherwise, and
 * onDetach drops the listener again. Every send goes through postResult, which fills the holder,
 * and then dispatchResult, which either delivers and resets the holder or, with no listener, keeps
 * or discards it. Only titles are kept while no listener is present, and onViewCreated retries
 * their delivery. The class also wraps the arguments Bundle in typed getters and setters and
 * finishes the activity on the toolbar home item.
 */
package app.today;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tencent.shadow.core.runtime.ShadowActivity;

public abstract class BaseFragment extends Fragment {
    /**
     * Reused for every result. Code 0 means nothing is pending, so a result sent with code 0 is
     * never delivered.
     */
    public static class ResultHolder {
        public int code;
        public Object data;

        public ResultHolder() {
        }
    }

    protected ResultListener listener;
    protected ResultHolder pendingResult;

    {
        this.pendingResult = new ResultHolder();
    }

    private boolean menuVisible;
    
    {
        this.menuVisible = false;
    }

    /**
     * With no listener and alwaysSchedule false, nothing is stored. The dispatch that follows then
     * also clears whatever was pending, including a title not yet delivered.
     */
    private void postResult(int code, Object data, boolean alwaysSchedule) {
        if (this.listener != null || alwaysSchedule) {
            ResultHolder holder = this.pendingResult;
            holder.code = code;
            holder.data = data;
        }

        dispatchResult(alwaysSchedule);
    }

    /**
     * Returns true only when there is a listener and the pending code is nonzero. The holder is
     * reset to 0 and null after the callback, so each result is delivered once. If delivery is not
     * possible, a true argument keeps the pending result and false discards it.
     */
    private boolean dispatchResult(boolean clearPending) {
        if (this.listener == null || this.pendingResult.code == 0) {
            if (!clearPending) {
                this.pendingResult.code = 0;
                ResultHolder holder = this.pendingResult;
                holder.data = null;
            }

            return false;
        }

        ResultListener listener = this.listener;
        listener.onResult(this.pendingResult);
        pendingResult.code = 0;
        pendingResult.data = null;
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof ResultListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        } else {
            listener = (ResultListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.menuVisible = isVisibleToUser;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        boolean handled;
        // Home finishes the activity and counts as handled even when no activity is attached.
        if (itemId != android.R.id.home) {
            handled = super.onOptionsItemSelected(item);
        } else {
            ShadowActivity activity = (ShadowActivity) this.getActivity();
            if (activity != null) {
                activity.finish();
            }

            handled = true;
        }

        return handled;
    }

    protected void sendAction(int action) {
        this.postResult(2, action, false);
    }

    public abstract String getPageName();

    protected void sendSecondaryAction(int action) {
        this.postResult(4, action, false);
    }

    public String getStringArg(String key) {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            key = null;
        } else {
            key = bundle.getString(key);
        }

        return key;
    }

    public boolean isMenuShown() {
        return this.menuVisible;
    }

    protected void sendRefresh() {
        this.postResult(5, null, false);
    }

    protected float getFloatArg(String key, float defValue) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            defValue = bundle.getFloat(key, defValue);
        }

        return defValue;
    }

    protected void sendResult(int code, Object m) {
        this.postResult(code, m, false);
    }

    public boolean handleBackNav() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Example: setTitle called before onAttach stores code 1 and keeps it, and once attached
        // this call hands it to the listener. If there is no listener at this point, the pending
        // result is discarded instead.
        this.dispatchResult(false);
    }

    public int getIntArg(String key, int defValue) {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            defValue = bundle.getInt(key, defValue);
        }

        return defValue;
    }

    public void putIntArg(String key, int value) {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle(1);
            this.setArguments(bundle);
        }

        bundle.putInt(key, value);
    }

    public void putStringArg(String key, String value) {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle(1);
            this.setArguments(bundle);
        }

        bundle.putString(key, value);
    }

    public void setTitleRes(int titleRes) {
        this.postResult(1, Integer.valueOf(titleRes), true);
    }

    public void setTitle(CharSequence title) {
        this.postResult(1, title, true);
    }



    public interface ResultListener {
        void onResult(ResultHolder result);
    }
}
