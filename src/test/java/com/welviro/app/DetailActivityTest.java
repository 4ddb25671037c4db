/*
 * Robolectric tests for the song detail screen. They cover opening it from a list tap or a built
 * intent, its text, related songs and view count on the stub server, and downloading a song into
 * the folder with its tags and picture. They also cover the 508 error for an unknown id, playing
 * from an existing file without a request, and streaming. Each test starts a fresh process, a
 * three-song catalogue and the bound MediaService. MediaRepository change events are counted in
 * _changes, so a finished download can be awaited.
 */
package com.welviro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.ProgressView;
import com.welviro.app.activity.DetailActivity;
import com.welviro.app.activity.HomeActivity;
import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.model.response.ErrorResponse;
import com.welviro.app.data.model.response.callback.ResponseCallback;
import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.data.repository.MediaRepository;
import com.welviro.app.fragment.PopularsFragment;
import com.welviro.app.generic.helper.Tagger;
import com.welviro.app.service.enums.MediaPlayerStatus;
import com.welviro.app.service.helper.MediaPlayerWrapper;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.welviro.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Jobs 5 to 7: a song's detail, its download and its stream. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private ApiServer _server;
    /**
     * A one-element array so the listener lambda can increment it; it counts MediaRepository
     * change notifications.
     */
    private final int[] _changes = new int[1];

    @Before
    public void setUp() throws Exception {
        // Must come first so the listener registered below lands on the fresh MediaRepository
        // rather than on one left by an earlier test.
        AppHost.newProcess();
        _server = AppHost.server(AppHost.song("a1", "One", "Ch"), AppHost.song("a2", "Two", "Ch"), AppHost.song("b1", "Three", "Other"));
        AppHost.mediaService();
        MediaRepository.getInstance().registerOnChangeListener(() -> _changes[0]++);
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    /** The detail screen that a tap on the row opens. */
    private DetailActivity open(Context from, RecyclerView list, int position) throws Exception {
        // Rows arrive asynchronously, so this waits until the row at position exists; row 0 of
        // these lists is a header, so 1 is the first song.
        AppHost.idleUntil(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        // The click only records the intent; it is fetched here, and setup() drives the new
        // activity through its lifecycle with it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private DetailActivity open(SongModel song) {
        // The SongModel travels as an extra keyed by its class name, without going through any
        // list.
        return Robolectric.buildActivity(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(SongModel.class.getName(), song)).setup().get();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedSongShowsItsDetailLogAndRelatedSongs() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DetailActivity detail = open(home, AppHost.tab(home, PopularsFragment.class), 1);
        assertEquals("One", text(detail.getWindow().getDecorView(), R.id._title));
        assertEquals("Ch", text(detail.getWindow().getDecorView(), R.id._channel));
        // Waits until the server has counted one view of a1.
        AppHost.idleUntil(() -> _server.views("a1") == 1);

        RecyclerView related = (RecyclerView) detail.findViewById(R.id._recycler);
        // Two children: the Related songs header and a2, the other song from channel Ch; b1 from
        // Other is not listed.
        AppHost.idleUntil(() -> related.getChildCount() == 2);
        assertEquals("Related songs", text(related.getChildAt(0), R.id._title));
        assertEquals("Two", text(related.getChildAt(1), R.id._title));
        // Tapping the related row opens another detail screen, this time for Two.
        assertEquals("Two", text(open(detail, related, 1).getWindow().getDecorView(), R.id._title));
    }

    @Test
    public void downloadSavesTheTaggedSong() throws Exception {
        SongModel song = new SongModel("a2", "Two", "Ch", null, "http://localhost:8765/picture/a2.png", "0:02");
        DetailActivity detail = open(song);
        detail.findViewById(R.id._button).performClick();
        // Waits for the first change event instead of a fixed delay.
        AppHost.idleUntil(() -> _changes[0] == 1);

        // The file is named after the title, Two.m4a, and its tags carry id, title, channel and
        // duration.
        SongModel read = Tagger.GetInstance().Read(new File(MediaRepository.getFolder(), "Two.m4a"));
        assertEquals("a2 Two Ch 0:02", read.id + " " + read.title + " " + read.channel + " " + read.duration);
        // The embedded picture must equal the bytes of picture.png in the data folder.
        assertArrayEquals(Files.readAllBytes(new File(AppHost.DATA, "picture.png").toPath()), Tagger.GetInstance().GetEmbeddedPicture(song.getFile()));
        ProgressView ring = (ProgressView) detail.findViewById(R.id._loading);
        assertEquals(View.VISIBLE, ring.getVisibility());
        // The ring is still visible afterwards, full at 1.
        assertEquals(1f, ring.getProgress(), 0f);
    }

    @Test
    public void unknownSongGives508() throws Exception {
        // zz is not in the catalogue, and the picture URL is null.
        DetailActivity detail = open(new SongModel("zz", "Ghost", "Nobody", null, null, "0:02"));
        detail.findViewById(R.id._button).performClick();
        AppHost.idleUntil(() -> "508 Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the second wait can't pass on the toast left by the download.
        ShadowToast.reset();
        detail.findViewById(R.id._play).performClick();
        AppHost.idleUntil(() -> "508 Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // Neither action leaves a file or starts playback.
        assertFalse(new File(MediaRepository.getFolder(), "Ghost.m4a").exists());
        assertEquals(MediaPlayerStatus.STOPPED, MediaServiceConnector.getInstance().getMediaWrapper().getStatus());
    }

    @Test
    public void downloadedSongSucceedsAtOnceAndPlaysFromItsFile() throws Exception {
        // The file already exists on disk, modified at 1000 ms, before any request is made.
        SongModel song = AppHost.download("a1", "One", "Ch", 1000);
        File[] result = new File[1];
        ApiRepository.getInstance().download(song, new ResponseCallback<File>() {
            public void onSuccess(File file) { result[0] = file; }
            public void onFailure(Exception ex) { }
            public void onError(ErrorResponse errorResponse) { }
            public void onCallStarted(okhttp3.Call call) { }
            public void onTaskStarted(android.os.AsyncTask task) { }
        }, null);
        // Checked with no idling, so onSuccess must have run synchronously with the existing file.
        assertEquals(song.getFile(), result[0]);

        open(song).findViewById(R.id._play).performClick();
        // Playback starts at once from the file, and no /download/ request reaches the server.
        assertEquals(MediaPlayerStatus.PLAYING, MediaServiceConnector.getInstance().getMediaWrapper().getStatus());
        assertFalse(_server.requests.toString().contains("/download/"));
    }

    @Test
    public void streamPlaysTheExtractedUrl() throws Exception {
        MediaPlayerWrapper wrapper = MediaServiceConnector.getInstance().getMediaWrapper();
        int[] buffering = new int[1];
        // Only onBuffering is recorded, to check that the wrapper forwards buffering percentages
        // to its listeners.
        wrapper.addMediaPlayerWrapperEventListener(new MediaPlayerWrapper.MediaPlayerWrapperEventListener() {
            public void onPlay() { }
            public void onStop() { }
            public void onPause() { }
            public void onChange() { }
            public void onUpdate(int second) { }
            public void onBuffering(int percent) { buffering[0] = percent; }
        });
        // b1 is not downloaded, so it must play by streaming.
        open(new SongModel("b1", "Three", "Other", null, null, "0:02")).findViewById(R.id._play).performClick();
        AppHost.idleUntil(() -> wrapper.getStatus() == MediaPlayerStatus.STREAMING);

        assertEquals("http://localhost:8765/audio/b1.m4a", wrapper.getCurrentSong().getUrl());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Three", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        // Calling onBufferingUpdate directly, with no player, stands for the player's callback;
        // the 40 must reach the listener.
        wrapper.onBufferingUpdate(null, 40);
        assertEquals(40, buffering[0]);

        // Five seconds exceed the 2000 ms length set in newProcess, so the stream completes and
        // the player ends STOPPED at second 0.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(MediaPlayerStatus.STOPPED, wrapper.getStatus());
        assertEquals(0, wrapper.getCurrentSecond());
    }
}
