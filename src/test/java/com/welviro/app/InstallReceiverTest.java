/*
 * Sends the install referrer broadcast through the Robolectric application, then checks the first
 * log entry under two tags: InstallReceiver's own entry and the referrer as logged by the campaign
 * receiver.
 */
package com.welviro.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.welviro.app.receiver.InstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Job 15: the install referrer broadcast is logged and handed to the campaign receiver. */
@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {
    @Test
    public void referrerBroadcastIsLoggedAndHandedOn() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=test"));
        // The broadcast is queued on the main looper, and idling it runs the receivers; without
        // this step get(0) would find no log entry.
        ShadowLooper.idleMainLooper();

        // Only the first entry under each tag is compared: InstallReceiver's must read "Empty",
        // and the campaign receiver's must be the referrer extra exactly as sent.
        assertEquals("Empty", ShadowLog.getLogsForTag(InstallReceiver.class.getName()).get(0).msg);
        assertEquals("utm_source=test", ShadowLog.getLogsForTag(CampaignTrackingReceiver.class.getName()).get(0).msg);
    }
}
