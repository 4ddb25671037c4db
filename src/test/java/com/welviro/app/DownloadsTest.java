/*
 * Robolectric tests for the Downloads tab and the player it drives. They cover listing order and
 * rows that play, pause and resume, the player bar and notification, and next and previous with
 * wrap-around and advance on completion. They also cover shuffle, deletion through the row's
 * popup, a file that fails to open, listener cleanup, and pausing or stopping on phone calls.
 * setUp places three tagged files, binds MediaService, builds HomeActivity and waits for the
 * header plus three songs. Rows are fetched through the layout manager after idling the main
 * looper, so each lookup sees the latest binding.
 */
package com.welviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviro.app.activity.HomeActivity;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.repository.MediaRepository;
import com.welviro.app.fragment.DownloadsFragment;
import com.welviro.app.service.MediaService;
import com.welviro.app.service.enums.MediaPlayerStatus;
import com.welviro.app.service.helper.MediaPlayerWrapper;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.welviro.app.view.DownloadedSongView;
import com.welviro.stubs.ApiServer;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 8 to 14: the Downloads tab, playback, next and previous, shuffle, delete, notification, calls. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private ApiServer _server;
    private ServiceController<MediaService> _service;
    private ActivityController<HomeActivity> _controller;
    private HomeActivity _home;
    private RecyclerView _list;
    private MediaPlayerWrapper _wrapper;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        _server = AppHost.server(AppHost.song("a", "Alpha", "Ch"), AppHost.song("b", "Beta", "Ch"), AppHost.song("c", "Gamma", "Ch"));
        // Modified times 1000000, 2000000 and 3000000 ms give the newest-first order Gamma, Beta,
        // Alpha at rows 1, 2 and 3, under the header at row 0.
        AppHost.download("a", "Alpha", "Ch", 1000000);
        AppHost.download("b", "Beta", "Ch", 2000000);
        AppHost.download("c", "Gamma", "Ch", 3000000);
        _service = AppHost.mediaService();
        _controller = Robolectric.buildActivity(HomeActivity.class).setup();
        _home = _controller.get();
        _list = AppHost.tab(_home, DownloadsFragment.class);
        AppHost.idleUntil(() -> _list.getChildCount() == 4);
        _wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    private View row(int position) {
        // Idling first lets pending adapter updates bind; findViewByPosition returns null for a
        // position that isn't laid out.
        ShadowLooper.idleMainLooper();
        return _list.getLayoutManager().findViewByPosition(position);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String current() {
        return _wrapper.getCurrentSong().title;
    }

    private void click(int id) {
        // Searches inside the player bar because rows carry the same ids, such as _play and
        // _pause.
        _home.findViewById(R.id._player).findViewById(id).performClick();
    }

    @Test
    public void downloadsAreListedNewestFirstAndRefreshOnChange() throws Exception {
        assertEquals("Downloaded music", text(row(0), R.id._title));
        assertEquals("Gamma", text(row(1), R.id._title));
        assertEquals("0:02", text(row(1), R.id._duration));
        // The row's picture comes from the artwork that Tagger embedded.
        assertNotNull(((ImageView) row(1).findViewById(R.id._picture)).getDrawable());
        assertEquals("Alpha", text(row(3), R.id._title));

        // A newer file at 4000000 must appear at row 1 once fireChange notifies the listeners.
        AppHost.download("d", "Delta", "Ch", 4000000);
        MediaRepository.getInstance().fireChange();
        assertEquals("Delta", text(row(1), R.id._title));
    }

    @Test
    public void tapPlaysPausesAndResumes() {
        row(2).performClick();
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());
        assertEquals("Beta", current());
        // The playing row shows its equalizer, and the bar shows the song's title.
        assertEquals(View.VISIBLE, row(2).findViewById(R.id._equalizer).getVisibility());
        View player = _home.findViewById(R.id._player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Beta", text(player, R.id._title));

        // After one second of looper time, the row's duration text shows elapsed time, 0:01,
        // instead of the length 0:02.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("0:01", text(row(2), R.id._duration));

        // A second tap on the playing row pauses it, and the bar then offers its play button to
        // resume.
        row(2).performClick();
        assertEquals(MediaPlayerStatus.PAUSED, _wrapper.getStatus());
        assertEquals(View.VISIBLE, player.findViewById(R.id._play).getVisibility());
        click(R.id._play);
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());
        // The row's own pause button also pauses.
        row(2).findViewById(R.id._pause).performClick();
        assertEquals(MediaPlayerStatus.PAUSED, _wrapper.getStatus());
    }

    @Test
    public void aSongThatWillNotOpenStopsThePlayer() {
        row(1).performClick();
        // While Gamma plays, Beta's file is deleted; Beta is index 1 in the same newest-first
        // order, so the next tap opens a missing file.
        MediaRepository.getInstance().getDownloadedSongs(true).get(1).getFile().delete();
        row(2).performClick();
        // Two seconds let the failure be reported; the player ends in ERROR at second 0, the bar
        // is hidden and Gamma's row drops its equalizer.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MediaPlayerStatus.ERROR, _wrapper.getStatus());
        assertEquals(0, _wrapper.getCurrentSecond());
        assertEquals(View.GONE, _home.findViewById(R.id._player).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id._equalizer).getVisibility());
    }

    @Test
    public void rowsLetGoOfThePlayerWhenRedrawnOrClosed() throws Exception {
        // Reads the wrapper's private listener list through reflection; 4 listeners are registered
        // after setUp.
        java.lang.reflect.Field field = MediaPlayerWrapper.class.getDeclaredField("_eventListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(_wrapper);
        assertEquals(4, listeners.size());
        // After fireChange redraws the rows, the count is still 4, so rebound rows replace their
        // listener rather than adding another.
        MediaRepository.getInstance().fireChange();
        row(0);
        assertEquals(4, listeners.size());
        // Destroying the activity must remove every listener from the wrapper.
        _controller.pause().stop().destroy();
        assertEquals(0, listeners.size());
    }

    @Test
    public void aRowReboundToASongWithoutPictureShowsNone() throws Exception {
        AudioFile file = AudioFileIO.read(AppHost.download("e", "Plain", "Ch", 4000000).getFile());
        // The artwork is removed and the file written back, so the row bound to it must show no
        // image.
        file.getTag().deleteArtworkField();
        file.commit();
        MediaRepository.getInstance().fireChange();
        assertEquals("Plain", text(row(1), R.id._title));
        assertNull(((ImageView) row(1).findViewById(R.id._picture)).getDrawable());
    }

    @Test
    public void nextAndPreviousWrapAndACompletedSongGoesOn() {
        row(1).performClick();
        // From Gamma, previous wraps to the last song, Alpha; next from Alpha wraps back to Gamma;
        // next from Gamma goes to Beta.
        click(R.id._previous);
        assertEquals("Alpha", current());
        click(R.id._next);
        assertEquals("Gamma", current());
        click(R.id._next);
        assertEquals("Beta", current());

        // 2.5 s exceeds the 2000 ms length, so Beta completes and playback moves on to Alpha,
        // still PLAYING.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("Alpha", current());
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());
        // Stopping also hides the player bar.
        click(R.id._stop);
        assertEquals(MediaPlayerStatus.STOPPED, _wrapper.getStatus());
        assertEquals(View.GONE, _home.findViewById(R.id._player).getVisibility());
    }

    @Test
    public void shuffleTogglesStartsASongAndPicksAwayFromTheNeighbours() {
        View header = row(0);
        // Turning shuffle on also starts playback; the icon and text colour switch to their purple
        // and primary dark variants.
        header.findViewById(R.id._shuffle).performClick();
        assertTrue(MediaRepository.getInstance().isShuffling());
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());
        assertEquals(R.drawable.ic_action_shuffle_purple, shadowOf(((ImageView) header.findViewById(R.id._icon)).getDrawable()).getCreatedFromResId());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.colorPrimaryDark), ((TextView) header.findViewById(R.id._text)).getCurrentTextColor());

        // With three songs, the shuffled picks from Gamma are the reverse of the unshuffled ones:
        // next is Alpha instead of Beta, and previous is Beta instead of Alpha, so the result is
        // deterministic here.
        SongModel gamma = MediaRepository.getInstance().getDownloadedSongs(true).get(0);
        assertEquals("Alpha", MediaRepository.getInstance().getNextSong(gamma).title);
        assertEquals("Beta", MediaRepository.getInstance().getPreviousSong(gamma).title);

        header.findViewById(R.id._shuffle).performClick();
        assertFalse(MediaRepository.getInstance().isShuffling());
        assertEquals(R.drawable.ic_action_shuffle, shadowOf(((ImageView) header.findViewById(R.id._icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Beta", MediaRepository.getInstance().getNextSong(gamma).title);
    }

    /**
     * Opens the row's more menu, reads the view holder's private _popup through reflection and
     * clicks its first item; idling then lets the list update.
     */
    private void delete(int position) throws Exception {
        row(position).findViewById(R.id._more).performClick();
        java.lang.reflect.Field popup = DownloadedSongView.class.getDeclaredField("_popup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(_list.getChildViewHolder(row(position)))).performItemClick(0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteRemovesTheFileButNotThePlayingSong() throws Exception {
        row(1).performClick();
        // Gamma is playing, so deleting row 1 only shows a toast, and its file survives.
        delete(1);
        assertEquals("The song is playing and can't be deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(MediaRepository.getInstance().getDownloadedSongs(true).get(0).getFile().exists());

        // Deleting Beta leaves the header plus two songs, and Alpha moves up to row 2.
        delete(2);
        assertEquals(3, _list.getAdapter().getItemCount());
        assertEquals("Alpha", text(row(2), R.id._title));

        // After Beta's removal, index 1 is Alpha; its file is removed outside the app, so deleting
        // row 2 fails with a toast.
        MediaRepository.getInstance().getDownloadedSongs(true).get(1).getFile().delete();
        delete(2);
        assertEquals("The song couldn't be deleted", ShadowToast.getTextOfLatestToast());
    }

    /** The service's part of the host: what NotificationBroadcast starts reaches MediaService. */
    private void press(Notification notification, int id) {
        // Applying the RemoteViews yields clickable buttons. After idling, the service intent
        // their click caused is handed to the controller's startCommand, since Robolectric only
        // records started services.
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        view.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        _service.withIntent(started).startCommand(0, 1);
    }

    @Test
    public void notificationButtonsControlThePlayer() {
        // Clears earlier started-service intents so press picks up only the one its own click
        // caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        row(1).performClick();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Gamma", notification.extras.getString(Notification.EXTRA_TITLE));

        press(notification, R.id._pause);
        assertEquals(MediaPlayerStatus.PAUSED, _wrapper.getStatus());
        press(notification, R.id._play);
        assertEquals(MediaPlayerStatus.PLAYING, _wrapper.getStatus());
        // Next from Gamma is Beta and previous returns to Gamma; close stops playback and removes
        // the notification.
        press(notification, R.id._next);
        assertEquals("Beta", current());
        press(notification, R.id._previous);
        assertEquals("Gamma", current());
        press(notification, R.id._close);
        assertEquals(MediaPlayerStatus.STOPPED, _wrapper.getStatus());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void callsStopPlaybackButLeaveAPausedSong() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Play and then pause, so the ringing call finds a paused song and leaves it PAUSED.
        row(1).performClick();
        row(1).performClick();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(MediaPlayerStatus.PAUSED, _wrapper.getStatus());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // After the call ends, a third tap plays again; the off-hook call then stops the player,
        // yet the single notification remains.
        row(1).performClick();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(MediaPlayerStatus.STOPPED, _wrapper.getStatus());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }
}
