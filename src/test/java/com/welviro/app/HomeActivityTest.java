/*
 * Robolectric tests for the home screen. They cover its two tabs and the player binding, the
 * version dialog and its link, paging of the Populars list, error display with no server or a
 * failing one, and passing a submitted search to SearchActivity. Each test starts a fresh process
 * and binds MediaService. start launches HomeActivity, with a stub server only when catalogue
 * lines are given. The server's request log, in which each entry is a path followed by any cache
 * directive, shows what the app asked for.
 */
package com.welviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welviro.app.activity.HomeActivity;
import com.welviro.app.activity.SearchActivity;
import com.welviro.app.data.adapter.SongAdapter;
import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.data.repository.MediaRepository;
import com.welviro.app.fragment.PopularsFragment;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.welviro.app.view.ErrorView;
import com.welviro.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1 to 3 and the start of job 4: Home, its version message, the Populars tab, search. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ApiServer _server;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.mediaService();
    }

    @After
    public void tearDown() {
        // _server is null when the test ran without a catalogue.
        if (_server != null) {
            _server.stop();
        }
    }

    private HomeActivity start(String... catalogue) throws Exception {
        // With no lines, nothing listens on the port, which popularsShowFailures relies on for a
        // connection failure.
        _server = catalogue.length > 0 ? AppHost.server(catalogue) : null;
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private List<String> featuredRequests() {
        List<String> featured = new ArrayList<>();
        // Iterates a copy so requests the server adds during the loop don't disturb it.
        for (String request : new ArrayList<>(_server.requests)) {
            if (request.contains("featured")) {
                featured.add(request);
            }
        }
        return featured;
    }

    @Test
    public void startShowsTabsAndBindsThePlayer() throws Exception {
        HomeActivity activity = start(AppHost.song("a1", "One", "Ch"), AppHost.song("a2", "Two", "Ch"));
        AppHost.idleUntil(() -> MediaServiceConnector.getInstance().getMediaWrapper() != null);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id._tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Populars", tabs.getTabAt(0).getText());
        assertEquals("Downloads", tabs.getTabAt(1).getText());
        assertEquals(View.GONE, activity.findViewById(R.id._player).getVisibility());
        assertNotNull(ApiRepository.getInstance());
        assertNotNull(MediaRepository.getInstance());
        // Three items: the header plus the two songs.
        AppHost.idleUntil(() -> AppHost.tab(activity, PopularsFragment.class).getAdapter().getItemCount() == 3);
    }

    @Test
    public void versionMessageShowsAndOpensItsLink() throws Exception {
        // Version 2 is newer than the 1 the app sends in /api/check/en/1/, so the dialog appears
        // with this message and link.
        start("version\t2\tPlease update\thttp://localhost:8765/new\tfalse");
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please update", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle pass lets the click's activity start be recorded.
        AppHost.idleUntil(() -> true);
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://localhost:8765/new", browse.getDataString());
    }

    @Test
    public void noVersionMessageForTheLatestVersion() throws Exception {
        start("version\t1\tPlease update\thttp://localhost:8765/new\ttrue");
        // Waits for the check request, then sleeps and idles so any answer is handled before
        // asserting that no dialog appeared for the app's own version 1.
        AppHost.idleUntil(() -> _server.requests.contains("/api/check/en/1/ no-store"));
        Thread.sleep(300);
        AppHost.idleUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void popularsPageUntilAnEmptyPage() throws Exception {
        // Twelve songs come in pages at offsets 0, 5 and 10, holding five, five and two songs; the
        // request at offset 12 returns nothing and ends paging.
        String[] catalogue = new String[12];
        for (int i = 0; i < catalogue.length; i++) {
            catalogue[i] = AppHost.song("s" + i, "Song " + i, "Ch");
        }
        HomeActivity activity = start(catalogue);
        RecyclerView list = AppHost.tab(activity, PopularsFragment.class);
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        AppHost.idleUntil(() -> list.getChildCount() > 1);
        assertEquals("Popular music", ((TextView) list.getChildAt(0).findViewById(R.id._title)).getText().toString());
        // Scrolling to the last item on each pass triggers the next page, until the adapter
        // reports that everything has loaded.
        AppHost.idleUntil(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.isLoaded();
        });

        // The header plus twelve songs; getCollection holds only songs, so index 11 is Song 11.
        assertEquals(13, adapter.getItemCount());
        assertEquals("Song 11", adapter.getCollection().get(11).title);
        // Only the first page is requested with no-cache; later offsets carry no directive.
        assertEquals(java.util.Arrays.asList("/api/featured/?offset=0 no-cache", "/api/featured/?offset=5",
                "/api/featured/?offset=10", "/api/featured/?offset=12"), featuredRequests());
    }

    @Test
    public void popularsShowFailures() throws Exception {
        HomeActivity activity = start();
        ErrorView error = (ErrorView) ((View) AppHost.tab(activity, PopularsFragment.class).getParent()).findViewById(R.id._errorView);
        // With no server, the connection error's message names localhost.
        AppHost.idleUntil(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString().contains("localhost"));

        // A server answering 503 yields the app's message with that code.
        HttpServer failing = AppHost.failingServer(503);
        try {
            activity = start();
            ErrorView httpError = (ErrorView) ((View) AppHost.tab(activity, PopularsFragment.class).getParent()).findViewById(R.id._errorView);
            AppHost.idleUntil(() -> httpError.getText().toString().equals("503 Something went wrong"));
        } finally {
            // Stopped in finally so the port is freed even when the wait times out.
            failing.stop(0);
        }
    }

    @Test
    public void submittedSearchOpensSearchScreen() throws Exception {
        HomeActivity activity = start();
        ((SearchView) activity.findViewById(R.id._searchView)).setQuery("stone", true);

        // Submitting the query starts SearchActivity, with the text in its query extra.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("stone", search.getStringExtra("query"));
    }
}
