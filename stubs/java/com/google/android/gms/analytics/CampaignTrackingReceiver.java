/*
 * Logs under its own class name, and with no referrer extra it logs "No referrer".
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the analytics campaign receiver, which no served package provides: it logs the
 * install referrer that it is handed and sends it nowhere.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referrer = intent.getStringExtra("referrer");
        Log.i(getClass().getName(), referrer != null ? referrer : "No referrer");
    }
}
