package com.welviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welviro.app.activity.HomeActivity;
import com.welviro.app.data.repository.ApiRepository;
import com.welviro.app.service.helper.MediaServiceConnector;
import com.welviro.stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ApiServer _server;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        _server = AppHost.server(AppHost.song("a1", "One", "Ch"), AppHost.song("a2", "Two", "Ch"));
        AppHost.mediaService();
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void startShowsTabsAndBindsThePlayer() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.idleUntil(() -> MediaServiceConnector.getInstance().getMediaWrapper() != null);

        TabLayout tabs = (TabLayout) activity.findViewById(R.id._tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Populars", tabs.getTabAt(0).getText());
        assertEquals("Downloads", tabs.getTabAt(1).getText());
        assertEquals(View.GONE, activity.findViewById(R.id._player).getVisibility());
        assertNotNull(ApiRepository.getInstance());

        ViewPager pager = (ViewPager) activity.findViewById(R.id._pager);
        RecyclerView list = pager.getChildAt(0).findViewById(R.id._recycler);
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }
}
