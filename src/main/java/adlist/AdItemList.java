package adlist;

import java.util.ArrayList;

import adlistener.AdListener;
import adrequest.AdRequest;

/**
 * The ad sources of one placement, tried in order, and the listener that hears the result.
 */
public class AdItemList extends ArrayList<AdRequest> {
    private AdListener listener;

    public AdItemList() {
    }

    public AdItemList(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
