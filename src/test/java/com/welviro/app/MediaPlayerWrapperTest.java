/*
 * Builds a fresh process and the media service, takes the wrapper from MediaServiceConnector, and
 * records each play, stop, pause and change callback as a word. With nothing queued, stop, next
 * and previous must each return STOPPED, and no callback may fire.
 */
package com.welviro.app;

import static org.junit.Assert.assertEquals;

import com.welviro.app.service.enums.MediaPlayerStatus;
import com.welviro.app.service.helper.MediaPlayerWrapper;
import com.welviro.app.service.helper.MediaServiceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wrapper's state rules with no song: stop and next leave the state and send no event. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest {
    @Test
    public void stopWhenStoppedAndNextWithNoSongsKeepTheState() throws Exception {
        AppHost.newProcess();
        AppHost.mediaService();
        MediaPlayerWrapper wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        StringBuilder events = new StringBuilder();
        wrapper.addMediaPlayerWrapperEventListener(new MediaPlayerWrapper.MediaPlayerWrapperEventListener() {
            public void onPlay() { events.append("play "); }
            public void onStop() { events.append("stop "); }
            public void onPause() { events.append("pause "); }
            public void onChange() { events.append("change "); }
            // Progress and buffering callbacks are left empty, so they never count as events.
            public void onUpdate(int second) { }
            public void onBuffering(int percent) { }
        });

        assertEquals(MediaPlayerStatus.STOPPED, wrapper.stop(true));
        assertEquals(MediaPlayerStatus.STOPPED, wrapper.next());
        assertEquals(MediaPlayerStatus.STOPPED, wrapper.previous());
        // An empty string means none of the four recorded callbacks ran during the three calls.
        assertEquals("", events.toString());
    }
}
