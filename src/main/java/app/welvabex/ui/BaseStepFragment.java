package app.welvabex.ui;

import androidx.fragment.app.FragmentActivity;

import com.zj.lib.tts.ui.notts.WelvaBexActivity;

/**
 * A page of the voice engine setup guide; its buttons drive the guide through the host activity.
 */
public abstract class BaseStepFragment extends BaseFragment {

    /** The hosting guide, or null when the fragment is not attached to one. */
    public WelvaBexActivity getNotFoundActivity() {
        FragmentActivity host = getActivity();
        return host instanceof WelvaBexActivity ? (WelvaBexActivity) host : null;
    }
}
