/*
 * Drives MainActivity through Robolectric as a user would, with every API request redirected to a
 * local server that serves a fixed channel file. Each test starts the app again with the ad flag
 * reset. It finds channel tiles on a page by their shown name, taps or long-presses them, and
 * answers the dialogs that appear. It then checks the stored preferences, toasts and started
 * intents. Answers that arrive later are awaited by idling until the expected state shows.
 */
package com.elvidex.apps.livestreamingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import apiserver.ApiServer;
import apiserver.AppLauncher;

/** The app as a user runs it from MainActivity, against the API replacement serving stubs/channels.json. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Page indexes follow the order of MainActivity's TITLES, so they break if that order changes.
     */
    private static final int INDIAN = 0, SOUTH_INDIAN = 1, PUNJABI = 2, SPORTS = 18, MUSIC = 22;
    private static ApiServer server;
    private MainActivity activity;
    private SharedPreferences preferences;

    @BeforeClass
    public static void startApi() throws Exception {
        // One server serves the whole class; each test only points the app at it.
        server = ApiServer.serving(Paths.get("stubs/channels.json"));
    }

    @AfterClass
    public static void stopApi() {
        server.stop();
    }

    @Before
    public void startApp() throws Exception {
        // volleyInstance reads this property on every request, not once, so a test can change it
        // part-way through, as the external-player test does to make get_ip fail.
        System.setProperty("api.base", server.base());
        // Static state outlives an activity in the same JVM, so the ad turn is reset for each test
        // to make tap 1 StartApp's.
        MainActivity.AD_INTERSTITIAL = true;
        activity = AppLauncher.start();
        preferences = activity.getSharedPreferences("APP_PREF_WORLDLIVE", Context.MODE_PRIVATE);
    }

    /**
     * Only children the RecyclerView has laid out are searched, so a name far down a long page
     * would be reported as not shown.
     */
    private View tile(int page, String name) {
        RecyclerView grid = TestApi.find(AppLauncher.showPage(activity, page), RecyclerView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The tile's whole shown text must be exactly this one name; a tile with any other
            // text does not match.
            if (AppLauncher.shownText(grid.getChildAt(i)).equals(Collections.singletonList(name))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    private void savePlayer(String player) {
        // These are the same two keys the "Always" button ends up storing, so a test can skip the
        // choice dialog.
        preferences.edit().putBoolean("isPlayerSet", true).putString("player", player).commit();
    }

    private void installVlc() {
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        // Registers the package with the shadow package manager so that isAppInstalled finds it.
        shadowOf(activity.getPackageManager()).installPackage(vlc);
        savePlayer("vlc");
    }

    /** Presses a dialog's button; its answer comes through the main looper. */
    private static void press(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent startedActivity() throws InterruptedException {
        // Some starts wait for the get_ip answer, so the test idles until one is queued instead of
        // checking once.
        TestApi.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pagesShowTheChannelsOfTheirCategoryOrComingSoon() {
        ViewPager pager = activity.findViewById(R.id.main_viewPager);
        assertEquals(26, pager.getAdapter().getCount());
        assertEquals("South Indian", pager.getAdapter().getPageTitle(SOUTH_INDIAN));
        // Indian matches its category exactly, the others by "contains"
        assertEquals(Collections.singletonList("Desi Live"), AppLauncher.shownText(AppLauncher.showPage(activity, INDIAN)));
        assertEquals(Collections.singletonList("Chennai One"), AppLauncher.shownText(AppLauncher.showPage(activity, SOUTH_INDIAN)));
        assertEquals(Arrays.asList("Goal Arena", "Court Side"), AppLauncher.shownText(AppLauncher.showPage(activity, SPORTS)));
        // A page with no matching channel shows the single text "Coming Soon."
        assertEquals(Collections.singletonList("Coming Soon."), AppLauncher.shownText(AppLauncher.showPage(activity, PUNJABI)));
    }

    @Test
    public void withoutTheChannelListNoPagesAreSetAndAMessageShows() throws Exception {
        // Nothing answers on port 1 of the loopback address, so the list request fails, the toast
        // shows and the pager never gets an adapter.
        System.setProperty("api.base", "http://127.0.0.1:1");
        MainActivity offline = AppLauncher.start();
        assertEquals(null, ((ViewPager) offline.findViewById(R.id.main_viewPager)).getAdapter());
        assertEquals("Could not load the channels. Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuOpensTheSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapWithNoSavedPlayerAsksAndAlwaysStoresTheChoice() throws Exception {
        tile(INDIAN, "Desi Live").performClick();
        // Item 0 is the first entry in PLAYER_KEYS order, "android", and "Always" then stores it.
        shadowOf(latestDialog()).clickOnItem(0);
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(preferences.getBoolean("isPlayerSet", false));
        assertEquals("android", preferences.getString("player", null));
        // The built-in player gets the link as it is; tap 1 took StartApp's turn.
        Intent play = startedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("http://streams.test/live/desi-live.m3u8", play.getStringExtra("Channel Link"));
        assertFalse(MainActivity.AD_INTERSTITIAL);

        // The next tap plays at once with the stored player.
        tile(INDIAN, "Desi Live").performClick();
        assertEquals("http://streams.test/live/desi-live.m3u8", startedActivity().getStringExtra("Channel Link"));
    }

    @Test
    public void aMultiLinkChannelPlaysTheChosenLinkAndJustOnceStoresNothing() throws Exception {
        tile(SOUTH_INDIAN, "Chennai One").performClick();
        // "Just once" with nothing picked plays with "android" and leaves the preferences
        // unchanged, as the last assert shows.
        press(AlertDialog.BUTTON_NEGATIVE);
        AlertDialog links = latestDialog();
        // There are only two rows, so one of Chennai One's three link fields holds the text
        // "null".
        assertEquals(2, links.getListView().getCount());
        // Row 1 is the second set link, here the backup stream.
        shadowOf(links).clickOnItem(1);

        assertEquals("http://backup.streams.test/live/chennai-one.m3u8", startedActivity().getStringExtra("Channel Link"));
        assertFalse(preferences.getBoolean("isPlayerSet", false));
    }

    @Test
    public void aChannelWithNoLinkOrNoConnectionIsNotPlayed() {
        savePlayer("android");
        // Off Air has no usable link, so a toast is shown and nothing is started.
        tile(MUSIC, "Off Air").performClick();
        assertEquals("No Link available!", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, checkInternetConnection returns false, so the tap stops at the
        // toast and nothing is started.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tile(INDIAN, "Desi Live").performClick();
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anInstalledExternalPlayerIsStartedWithTheSignedLink() throws Exception {
        installVlc();
        tile(INDIAN, "Desi Live").performClick();

        Intent play = startedActivity();
        assertEquals("org.videolan.vlc.gui.video.VideoPlayerActivity", play.getComponent().getClassName());
        // A started external player gets the signed link as its data: the plain link followed by
        // "?wmsAuthSign=". The built-in player gets the plain link.
        assertTrue(play.getDataString().startsWith("http://streams.test/live/desi-live.m3u8?wmsAuthSign="));
        assertEquals("video/*", play.getType());

        // When the address can't be had, a toast says so and nothing starts.
        System.setProperty("api.base", "http://127.0.0.1:1");
        tile(INDIAN, "Desi Live").performClick();
        TestApi.idleUntil(() -> "Something went wrong. Try Again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anExternalPlayerStillStartsWhenTheScreenIsLeftBeforeItsLinkComes() throws Exception {
        installVlc();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = AppLauncher.start(screen);
        // The latch is counted down only after the screen is destroyed, so the get_ip answer
        // arrives with no live screen.
        CountDownLatch answer = TestApi.holdGetIp();
        tile(INDIAN, "Desi Live").performClick();
        screen.pause().stop().destroy();
        answer.countDown();

        assertTrue(startedActivity().getDataString().startsWith("http://streams.test/live/desi-live.m3u8?wmsAuthSign="));
    }

    @Test
    public void aMissingExternalPlayerIsNamedInADialog() {
        savePlayer("mx");
        tile(INDIAN, "Desi Live").performClick();
        // "mx" maps to the MX Player name, which the dialog puts before " is not installed on this
        // device."
        assertEquals("MX Player is not installed on this device.", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void aLongPressAddsTheChannelToTheFavourites() {
        tile(INDIAN, "Desi Live").performLongClick();
        press(AlertDialog.BUTTON_POSITIVE);

        Set<String> favourites = preferences.getStringSet("favourites", null);
        assertNotNull(favourites);
        // Only the long-pressed channel's id, "1" in the channel file, is stored.
        assertEquals(Collections.singleton("1"), favourites);
        assertEquals(" Channel added to Favourites.", ShadowToast.getTextOfLatestToast());
    }
}
