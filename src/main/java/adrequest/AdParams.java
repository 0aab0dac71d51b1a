package adrequest;

import android.os.Bundle;

/**
 * The slot (unit) id of one ad source and the extras its adapter reads.
 */
public class AdParams {
    private final String slotId;
    private final Bundle extras = new Bundle();

    public AdParams(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public Bundle getExtras() {
        return extras;
    }
}
