/*
 * Long-lived service that controls playback through a MediaPlayerWrapper shared via
 * MediaServiceConnector and mirrors the wrapper's state in one notification. Buttons in that
 * notification fire broadcasts whose actions come back as start commands, and onStartCommand maps
 * them to wrapper calls. The wrapper in turn calls updateNotification on each status change. Bound
 * clients reach this instance through MediaServiceBinder. A CallManager registered in onCreate,
 * and removed on unbind or destroy, stops playback during phone calls.
 */
package com.welviro.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.welviro.app.R;
import com.welviro.app.activity.HomeActivity;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.service.binder.MediaServiceBinder;
import com.welviro.app.service.enums.MediaPlayerStatus;
import com.welviro.app.service.helper.CallManager;
import com.welviro.app.service.helper.MediaPlayerWrapper;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.squareup.picasso.Picasso;

public class MediaService extends Service
{
    /**
     * These strings are shared by setListeners, which puts them on the button intents, and
     * onStartCommand, which matches them; changing one side alone breaks the buttons.
     */
    public static final String ACTION_CLOSE = "com.welviro.app.player.close";
    public static final String ACTION_PLAY = "com.welviro.app.player.play";
    public static final String ACTION_NEXT = "com.welviro.app.player.next";
    public static final String ACTION_PREVIOUS = "com.welviro.app.player.previous";
    public static final String ACTION_PAUSE = "com.welviro.app.player.pause";
    private final IBinder _mediaServiceBinder = new MediaServiceBinder(this);
    private MediaPlayerWrapper _mediaPlayerWrapper;
    private CallManager _callManager;
    private NotificationManager _notificationManager;
    /**
     * One fixed id makes every notify replace the same notification, and lets Picasso and
     * cancelNotification address it.
     */
    private static final int NOTIFICATION_ID = 239803812;

    public void onCreate()
    {
        super.onCreate();

        // A wrapper already held by the connector is reused, so a recreated service keeps the
        // current song and listeners instead of creating a second player.
        if (MediaServiceConnector.getInstance().getMediaWrapper() == null)
        {
            _mediaPlayerWrapper = new MediaPlayerWrapper(this);
            MediaServiceConnector.getInstance().setMediaWrapper(_mediaPlayerWrapper);
        }
        else
        {
            _mediaPlayerWrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        }

        _notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        registerCallManager();
    }

    public void onDestroy()
    {
        unregisterCallManager();

        super.onDestroy();
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // After the system recreates the service under START_STICKY it may pass a null intent, so
        // only real intents are dispatched; an action matching no case does nothing.
        if (intent != null)
        {
            switch (intent.getAction())
            {
                case ACTION_CLOSE:
                    // Close stops with forceCancel true, so updateNotification also removes the
                    // notification.
                    _mediaPlayerWrapper.stop(true);
                    break;

                case ACTION_NEXT:
                    _mediaPlayerWrapper.next();
                    break;

                case ACTION_PREVIOUS:
                    _mediaPlayerWrapper.previous();
                    break;

                case ACTION_PAUSE:
                    _mediaPlayerWrapper.pause();
                    break;

                case ACTION_PLAY:
                    _mediaPlayerWrapper.play();
                    break;
            }
        }

        return START_STICKY;
    }

    public IBinder onBind(Intent intent)
    {
        return _mediaServiceBinder;
    }

    public boolean onUnbind(Intent intent)
    {
        // Calling this here and again in onDestroy is harmless, because unregisterCallManager
        // clears _callManager the first time.
        unregisterCallManager();

        return super.onUnbind(intent);
    }

    public MediaPlayerWrapper getMediaPlayerWrapper()
    {
        return _mediaPlayerWrapper;
    }

    public void updateNotification(MediaPlayerStatus status, SongModel song)
    {
        // forceCancel defaults to false, so STOPPED or ERROR leave any shown notification in
        // place.
        updateNotification(status, song, false);
    }

    public void updateNotification(MediaPlayerStatus status, SongModel song, boolean forceCancel)
    {
        Context context = this.getApplicationContext();

        // PLAYING, PAUSED and STREAMING rebuild and repost the notification and need a non-null
        // song. STOPPED and ERROR only act with forceCancel, which is why stop and the failed play
        // path can pass a null song.
        switch (status)
        {
            case PLAYING:
            case PAUSED:
            case STREAMING:
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
                // HomeActivity across updates.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification =
                        new NotificationCompat.Builder(context)
                                .setContentTitle(song.title)
                                .setSmallIcon(R.drawable.welviro_mini_icon)
                                .setContentIntent(pendingIntent)
                                .build();

                RemoteViews bigView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_view);
                // Replacing contentView makes the custom layout the collapsed view of the
                // notification.
                notification.contentView = bigView;

                Bitmap image = song.getEmbeddedPicture();

                // An embedded picture is set directly. Otherwise Picasso loads a non-empty picture
                // URL asynchronously, sets it on _picture and reposts the notification under
                // NOTIFICATION_ID when done. With neither, the picture view stays as the layout
                // defines it.
                if (image != null)
                {
                    bigView.setImageViewBitmap(R.id._picture, image);
                }
                else if (song.picture != null && !song.picture.equals(""))
                {
                    Picasso.with(context)
                            .load(Uri.parse(song.picture))
                            .into(bigView, R.id._picture, NOTIFICATION_ID, notification);
                }

                bigView.setTextViewText(R.id._title, song.title);
                bigView.setTextViewText(R.id._channel, song.channel);

                setListeners(bigView);

                // Exactly one of play and pause shows: PLAYING or STREAMING shows pause, PAUSED
                // shows play.
                bigView.setViewVisibility(R.id._play, (status == MediaPlayerStatus.PLAYING || status == MediaPlayerStatus.STREAMING ? View.GONE : View.VISIBLE));
                bigView.setViewVisibility(R.id._pause, (status == MediaPlayerStatus.PLAYING || status == MediaPlayerStatus.STREAMING? View.VISIBLE : View.GONE));

                // FLAG_NO_CLEAR keeps the notification when the user clears notifications; it goes
                // only through cancelNotification.
                notification.flags |= Notification.FLAG_NO_CLEAR;

                _notificationManager.notify(NOTIFICATION_ID, notification);

                break;

            case STOPPED:
            case ERROR:

                // Without forceCancel the notification stays, e.g. when CallManager stops playback
                // with stop(false) during a call.
                if (forceCancel)
                {
                    cancelNotification();
                }

                break;
        }
    }

    public void setListeners(RemoteViews view)
    {
        PendingIntent pendingIntent;

        // Each button gets a broadcast carrying only its action. The five PendingIntents share
        // request code 0 but stay distinct, because PendingIntent matching compares the action.
        Intent play = new Intent(ACTION_PLAY);
        Intent next = new Intent(ACTION_NEXT);
        Intent close = new Intent(ACTION_CLOSE);
        Intent pause = new Intent(ACTION_PAUSE);
        Intent previous = new Intent(ACTION_PREVIOUS);

        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._previous, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, close, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._close, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._pause, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._next, pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id._play, pendingIntent);
    }

    private void registerCallManager()
    {
        TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Without a telephony service no CallManager is created, and unregisterCallManager then
        // has nothing to undo.
        if (tmgr != null)
        {
            _callManager = new CallManager(_mediaPlayerWrapper);

            // LISTEN_CALL_STATE routes call-state changes to the CallManager until LISTEN_NONE is
            // set in unregisterCallManager.
            tmgr.listen(_callManager, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterCallManager()
    {
        if (_callManager != null)
        {
            TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            if (tmgr != null)
            {
                tmgr.listen(_callManager, PhoneStateListener.LISTEN_NONE);

                _callManager = null;
            }
        }
    }

    public void onTaskRemoved(Intent rootIntent)
    {
        // Removing the app's task from recents drops the notification; the wrapper's playback
        // state is not changed here.
        cancelNotification();

        super.onTaskRemoved(rootIntent);
    }

    public void cancelNotification()
    {
        _notificationManager.cancel(NOTIFICATION_ID);
    }
}
