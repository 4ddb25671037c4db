/*
 * Each test builds a fresh process and a stub server over eight songs, opens SearchActivity with a
 * query extra, then polls the main looper until the list, the error view or the server's request
 * log reaches the state that the asserts then read.
 */
package com.welviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welviro.app.activity.SearchActivity;
import com.welviro.app.data.adapter.SongAdapter;
import com.welviro.app.view.ErrorView;
import com.welviro.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Job 4: search results, their pages by pageToken, a new search, errors and the menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * httpErrorShowsItsCode replaces this server, so tearDown stops whichever server is live at
     * the end.
     */
    private ApiServer _server;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        // There are seven Storm-channel songs, r0 to r6, and one song, s1, titled Sun. The server
        // matches on title or channel, so storm hits seven songs, sun hits one and nothing hits
        // none.
        String[] catalogue = new String[8];
        for (int i = 0; i < 7; i++) {
            catalogue[i] = AppHost.song("r" + i, "Rain " + i, "Storm");
        }
        catalogue[7] = AppHost.song("s1", "Sun", "Sky");
        _server = AppHost.server(catalogue);
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    private ActivityController<SearchActivity> search(String query) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", query)).setup();
    }

    private List<String> titles(SongAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCollection().size(); i++) {
            titles.add(adapter.getCollection().get(i).title);
        }
        return titles;
    }

    @Test
    public void resultsPageByTokenAndANewSearchStartsOver() throws Exception {
        SearchActivity activity = search("storm").get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id._recycler);
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        AppHost.idleUntil(() -> list.getChildCount() > 1);
        // Row 0 holds the heading built from the query, which is why the wait asks for more than
        // one child.
        assertEquals("Results for \"storm\"", ((TextView) list.getChildAt(0).findViewById(R.id._title)).getText().toString());

        // This block is re-run on every poll: scrolling to the last item lets the adapter ask for
        // the next page, until isLoaded reports that paging is over.
        AppHost.idleUntil(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.isLoaded();
        });
        assertEquals(7, adapter.getCollection().size());
        // Pages hold five songs. The empty token gives Rain 0 to 4 and token 5; token 5 gives Rain
        // 5 and 6 and token 7; token 7 gives no items and token 7 again, for seven songs in all.
        // The exact strings also show that no Cache-Control header was sent, since the log would
        // append it.
        assertTrue(_server.requests.containsAll(java.util.Arrays.asList(
                "/api/search/?q=storm&pageToken=", "/api/search/?q=storm&pageToken=5", "/api/search/?q=storm&pageToken=7")));

        ((SearchView) activity.findViewById(R.id._searchView)).setQuery("sun", true);
        // Submitting clears the old results at once, before the server answers the sun search.
        assertEquals(0, adapter.getCollection().size());
        AppHost.idleUntil(() -> adapter.getCollection().size() == 1);
        assertEquals("[Sun]", titles(adapter).toString());
        assertTrue(_server.requests.contains("/api/search/?q=sun&pageToken="));
    }

    @Test
    public void aNewSearchDropsTheAnswerToTheOldOne() throws Exception {
        // Only create() runs here, and the storm search is replaced by sun straight away.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("query", "storm")).create().get();
        SongAdapter adapter = (SongAdapter) ((RecyclerView) activity.findViewById(R.id._recycler)).getAdapter();
        ((SearchView) activity.findViewById(R.id._searchView)).setQuery("sun", true);
        AppHost.idleUntil(() -> _server.requests.contains("/api/search/?q=sun&pageToken=") && adapter.getCollection().size() > 0);
        // The pause leaves time for a late answer to storm, and idling then runs whatever that
        // answer posted; had it been applied, Rain songs would show beside Sun.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("[Sun]", titles(adapter).toString());
    }

    @Test
    public void noMatchShowsAnEmptyListAndEndsPaging() throws Exception {
        SongAdapter adapter = (SongAdapter) ((RecyclerView) search("nothing").get().findViewById(R.id._recycler)).getAdapter();
        // An empty first page, with items [] and token 0, must end paging: isLoaded turns true,
        // and the single logged request shows that no second page was asked for.
        AppHost.idleUntil(adapter::isLoaded);
        assertEquals(0, adapter.getCollection().size());
        assertEquals(1, _server.requests.size());
    }

    @Test
    public void httpErrorShowsItsCode() throws Exception {
        // The finally block starts a fresh AppHost.server(), so _server again holds a live server
        // for tearDown whether the assertion passed or not.
        _server.stop();
        HttpServer failing = AppHost.failingServer(500);
        try {
            ErrorView error = (ErrorView) search("storm").get().findViewById(R.id._errorView);
            AppHost.idleUntil(() -> error.getVisibility() == View.VISIBLE);
            assertEquals("500 Something went wrong", error.getText().toString());
        } finally {
            failing.stop(0);
            _server = AppHost.server();
        }
    }

    @Test
    public void menuOpensTheBrowserAndBackFinishes() {
        SearchActivity activity = search("storm").get();
        // getNextStartedActivity hands back and removes the intent the activity started, so each
        // check reads only its own intent.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_facebook));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_twitter));
        assertEquals("https://twitter.com/example_app", shadowOf(activity).getNextStartedActivity().getDataString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id._toolbar);
        ShadowLooper.idleMainLooper();
        assertEquals("Twitter", toolbar.getMenu().findItem(R.id.action_twitter).getTitle());

        // The toolbar's navigation button is an ImageButton child; clicking each such child
        // presses it, after which the activity must be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
