/*
 * Accepts broadcasts and returns from onReceive at once without reading the intent or the context.
 */
package com.zaldadex.servicekeeper.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WatcherPeriodReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
