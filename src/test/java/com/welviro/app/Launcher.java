/*
 * Each step waits on the one before it: a fresh process, the stub server on port 8765 over
 * AppHost.DATA, the media service, and then the activity, whose Populars tab list is polled until
 * it has rows. Output is console text plus a PNG, and nothing is asserted, so a run fails only
 * when a step throws.
 */
package com.welviro.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welviro.app.activity.HomeActivity;
import com.welviro.app.fragment.PopularsFragment;
import com.welviro.stubs.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would, under Robolectric: the stubs/ server over its shipped catalogue,
 * MediaService handed to bindService, HomeActivity launched. Prints what the screen shows and
 * saves it to target/home.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        ApiServer server = new ApiServer(8765, new File(AppHost.DATA, "catalogue.tsv"), AppHost.DATA);
        AppHost.mediaService();
        // setup() drives the activity through create, start, resume and visible, so its views are
        // laid out before the tab list is read.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = AppHost.tab(activity, PopularsFragment.class);
        // A count above one means the list holds at least one row besides its first; printing any
        // earlier would show an empty list.
        AppHost.idleUntil(() -> list.getChildCount() > 1);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id._tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row may have no channel view, so the channel text is appended only when one is
            // found.
            TextView channel = (TextView) row.findViewById(R.id._channel);
            System.out.println("Row: " + ((TextView) row.findViewById(R.id._title)).getText()
                    + (channel != null ? " - " + channel.getText() : ""));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and under native graphics mode draw
        // paints real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream output = new FileOutputStream(new File("target", "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screen saved to target/home.png");
        server.stop();
    }
}
