/*
 * AlertDialog builder that always applies the style from ResourceIds.styleRes.
 */
package app.ui.dialog;

import android.content.Context;

import app.config.ResourceIds;

public class AlertBuilder extends androidx.appcompat.app.AlertDialog.Builder {

    public AlertBuilder(Context context) {
        super(context, ResourceIds.styleRes);
    }

}
