/*
 * Minimal base fragment that holds the host activity as its ResultListener between onAttach and
 * onDetach. It throws a RuntimeException when the host does not implement that interface, and
 * handleBack returns false unless a subclass overrides it.
 */
package app.today;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class ListenerFragment extends Fragment {
    public static class ResultHolder {
        public int code;
        public Object data;
    }

    protected ResultListener listener;
    protected ResultHolder pendingResult = new ResultHolder();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (!(context instanceof ResultListener)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        ResultListener toassign = (ResultListener) context;
        this.listener = toassign;
    }

    public boolean handleBack() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public interface ResultListener {
        void onResult(ResultHolder result);
    }
}
