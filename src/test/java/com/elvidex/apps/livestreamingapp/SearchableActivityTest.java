/*
 * Drives search end to end. MainActivity loads its channels from a local ApiServer, and the search
 * menu item's intent opens SearchableActivity. Typed queries filter the grid, and a tap on a
 * filtered tile must start VideoPlayerActivity with that tile's link. Queries go in only through
 * search, so each result is read after the main looper has run.
 */
package com.elvidex.apps.livestreamingapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import apiserver.AppLauncher;

@RunWith(RobolectricTestRunner.class)
public class SearchableActivityTest {
    /**
     * Shared by every test in the class: started once before them and stopped after all of them.
     */
    private static ApiServer server;

    @BeforeClass
    public static void startApi() throws Exception {
        server = ApiServer.serving(Paths.get("stubs/channels.json"));
    }

    @AfterClass
    public static void stopApi() {
        server.stop();
    }

    /**
     * Sets the query without submitting it and runs the posted filter work. It then returns the
     * non-empty texts of the grid's visible views.
     */
    private static List<String> search(SearchView searchView, RecyclerView grid, String query) {
        searchView.setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
        return AppLauncher.shownText(grid);
    }

    @Test
    public void typingFiltersTheChannelsByNameAndATapPlaysTheResultShown() throws Exception {
        // Set before MainActivity starts so that the channel list comes from this local server.
        System.setProperty("api.base", server.base());
        MainActivity main = AppLauncher.start();
        // With a player stored as android, the test expects a tap to lead straight to
        // VideoPlayerActivity.
        main.getSharedPreferences("APP_PREF_WORLDLIVE", Context.MODE_PRIVATE).edit()
                .putBoolean("isPlayerSet", true).putString("player", "android").commit();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent open = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the search screen is built from it here.
        SearchableActivity searchable = Robolectric.buildActivity(SearchableActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchView searchView = TestApi.find(searchable.getWindow().getDecorView(), SearchView.class);
        RecyclerView grid = searchable.findViewById(R.id.searchable_recyclerView);

        // Matching ignores case, since the mixed-case query still finds the one channel.
        assertEquals(Collections.singletonList("Goal Arena"), search(searchView, grid, "aReNa"));
        // An empty query brings back the whole list, eight shown texts.
        assertEquals(8, search(searchView, grid, "").size());

        // A tap plays the channel shown there, not the one at that place in the full list.
        search(searchView, grid, "ARENA");
        grid.getChildAt(0).performClick();
        Intent play = shadowOf(searchable).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://streams.test/live/goal-arena.m3u8", play.getStringExtra("Channel Link"));
    }
}
