/*
 * Stops playback when the phone rings or a call goes off-hook, through call-state changes
 * delivered by the TelephonyManager registration in MediaService. Only PLAYING or STREAMING is
 * stopped, using stop(false) so the notification stays. Paused or stopped playback is left alone,
 * and CALL_STATE_IDLE is not handled, so nothing resumes after the call. Exceptions from the
 * wrapper are printed and do not leave the callback.
 */
package com.welviro.app.service.helper;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welviro.app.service.enums.MediaPlayerStatus;

public class CallManager extends PhoneStateListener
{
    private MediaPlayerWrapper _mediaPlayerWrapper;

    public CallManager(MediaPlayerWrapper mediaPlayerWrapper)
    {
        _mediaPlayerWrapper = mediaPlayerWrapper;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        try
        {
            Log.d("state", state + "");

            if (_mediaPlayerWrapper != null)
            {
                switch (state)
                {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:

                        if (_mediaPlayerWrapper.getStatus() == MediaPlayerStatus.PLAYING 
                            || _mediaPlayerWrapper.getStatus() == MediaPlayerStatus.STREAMING)
                        {
                            _mediaPlayerWrapper.stop(false);
                        }

                        break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onCallStateChanged(state, incomingNumber);
    }
}
