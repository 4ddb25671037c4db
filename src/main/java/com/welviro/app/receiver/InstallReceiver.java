/*
 * Logs the data URI of each broadcast it receives, or "Empty" when there is none. It then hands
 * the same context and intent to Google Analytics' CampaignTrackingReceiver.
 */
package com.welviro.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {

        android.net.Uri uri = intent.getData();
        Log.i(getClass().getName(), uri != null ? uri.toString() : "Empty");

        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
