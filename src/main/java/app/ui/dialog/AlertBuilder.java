package app.ui.dialog;

import android.content.Context;

import app.config.ResourceIds;

/**
 * Dialog builder that always applies the app style ResourceIds.styleRes.
 */
public class AlertBuilder extends androidx.appcompat.app.c_2.a_2 {

    public AlertBuilder(Context context) {
        super(context, ResourceIds.styleRes);
    }

}
