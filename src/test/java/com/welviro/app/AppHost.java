/*
 * Test helpers for what Android would otherwise do for the app under Robolectric. They reset the
 * app's singletons and rerun onCreate, serve a catalogue through the stub ApiServer or a failing
 * HttpServer, register MediaService for bindService, place tagged m4a files as downloads, and pump
 * the main looper until a condition holds. Tests call newProcess first, then start a server and
 * the service before building activities. Every server binds the fixed port 8765, so each must be
 * stopped before the next one starts.
 */
package com.welviro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.welviro.app.activity.HomeActivity;

import com.welviro.app.data.model.SongModel;
import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.data.repository.MediaRepository;
import com.welviro.app.generic.helper.Tagger;
import com.welviro.app.service.MediaService;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.welviro.stubs.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The host's part that Android would do for the app under Robolectric: a fresh process (the app's
 * singletons rebuilt), the stubs/ server on its port, MediaService created and handed to
 * bindService, media info for the player, and the main looper run until a condition holds.
 */
public final class AppHost {
    public static final File DATA = new File("stubs/server/data");

    private AppHost() {
    }

    /** Starts the app afresh: Robolectric's statics persist between tests, the app's are reset. */
    public static Application newProcess() throws Exception {
        // Nulling each class's static _instance field through reflection drops the object an
        // earlier test left behind; a renamed field would make getDeclaredField throw
        // NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{ApiRepository.class, MediaRepository.class, MediaServiceConnector.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("_instance");
            field.setAccessible(true);
            // The null target is allowed because the field is static.
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // onCreate is run by hand so the app's start-up code runs again against the cleared
        // singletons.
        app.onCreate();
        // Every data source the shadow player opens reports a length of 2000 ms and no preparation
        // delay, matching the 0:02 duration the stub songs carry.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        return app;
    }

    /** The stubs/ server over catalogue lines of the test's own. */
    public static ApiServer server(String... lines) throws Exception {
        // Each argument becomes one line of a temp file, which is handed to the ApiServer along
        // with the fixed data folder.
        File catalogue = File.createTempFile("catalogue", ".tsv");
        Files.write(catalogue.toPath(), Arrays.asList(lines));
        return new ApiServer(8765, catalogue, DATA);
    }

    public static String song(String id, String title, String channel) {
        // Builds a tab-separated catalogue row; song("a1", "One", "Ch") gives song, a1, One, Ch,
        // 0:02, and the duration is always 0:02.
        return String.join("\t", "song", id, title, channel, "0:02");
    }

    /** A server on the app's port that answers every request with the given HTTP code. */
    public static HttpServer failingServer(int code) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            // A length of -1 sends the status with no body, so the app receives only the code, for
            // example 503.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The list of the Home tab showing the given fragment type. */
    public static RecyclerView tab(HomeActivity activity, Class<? extends Fragment> type) throws Exception {
        // getFragments is only iterated once it returns a non-null list.
        idleUntil(() -> activity.getSupportFragmentManager().getFragments() != null);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The list is looked up inside the matching fragment's own view, so that view must
                // already exist.
                return (RecyclerView) fragment.getView().findViewById(R.id._recycler);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** MediaService created as Android would on bindService, its binder handed to the caller. */
    public static ServiceController<MediaService> mediaService() {
        // create() runs the service's onCreate; its onBind binder is then registered so a
        // bindService for MediaService's component receives it.
        ServiceController<MediaService> controller = Robolectric.buildService(MediaService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), controller.get().onBind(null));
        return controller;
    }

    /** A real m4a in the Welviro folder, tagged by the app's Tagger, modified at the given time. */
    public static SongModel download(String id, String title, String channel, long modified) throws Exception {
        SongModel song = new SongModel(id, title, channel, null, "http://localhost:8765/picture/" + id + ".png", "0:02");
        // REPLACE_EXISTING lets a test place the same file twice without
        // FileAlreadyExistsException.
        Files.copy(new File(DATA, "song.m4a").toPath(), song.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        Tagger.GetInstance().Write(RuntimeEnvironment.getApplication(), song);
        // Set after tagging, since writing the tags changes the file; tests pass times such as
        // 1000000 and 2000000 to fix the order of the downloads.
        song.getFile().setLastModified(modified);
        return song;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is measured on the wall clock. Each pass idles the main looper and then
        // sleeps 10 ms so other threads, such as the server's, can progress. A condition that
        // already holds returns after one pass.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        // Reached after ten seconds without the condition holding; an exception thrown by the
        // condition propagates at once.
        throw new AssertionError("timed out");
    }
}
