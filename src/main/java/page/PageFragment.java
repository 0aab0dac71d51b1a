package page;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A page shown in the achievement container. It tells its host, a PageEventListener, which title
 * to show (event 257, with the string resource id as data) each time it comes to the front.
 */
public abstract class PageFragment extends Fragment {

    public static class PageEvent {
        public int code;
        public Object data;

        public PageEvent(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    public interface PageEventListener {
        void onEvent(PageEvent event);
    }

    private PageEventListener listener;

    public abstract int getTitleRes();

    /** True when the page handles the back key itself. */
    public boolean handlesBack() {
        return false;
    }

    /** True when the page handles the options item itself. */
    public boolean handlesOptionsItem() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = context instanceof PageEventListener ? (PageEventListener) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onEvent(new PageEvent(257, getTitleRes()));
        }
    }
}
