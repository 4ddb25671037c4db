/*
 * Forwards every broadcast it receives to MediaService as a start command carrying the same
 * action, so MediaService.onStartCommand carries it out. Actions that method does not match are
 * ignored there. ComponentName returns this class's full name.
 */
package com.welviro.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welviro.app.service.MediaService;

public class NotificationBroadcast extends BroadcastReceiver
{
    public NotificationBroadcast()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent serviceIntent = new Intent(context, MediaService.class);
        serviceIntent.setAction(intent.getAction());
        context.startService(serviceIntent);
    }

    public String ComponentName()
    {
        return getClass().getName();
    }
}
