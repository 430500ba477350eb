/*
 * Tests the player screen against a local ApiServer with no channels. A link passed as the Channel
 * Link extra must be signed with the address from get_ip and then played. No player may be made if
 * the screen is gone before that address arrives, and the mute and lock buttons are checked too.
 * Tests wait through play for the player, and the one test that repoints api.base puts it back.
 */
package com.elvidex.apps.livestreamingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;


import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static ApiServer server;

    @BeforeClass
    public static void startApi() throws Exception {
        server = TestApi.start("[]");
    }

    @AfterClass
    public static void stopApi() {
        server.stop();
    }

    /**
     * Runs create, start and resume with the link as the Channel Link extra.
     */
    private static ActivityController<VideoPlayerActivity> open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("Channel Link", link);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    /**
     * Waits up to ten seconds for the exoPlayer field to be set once the get_ip answer has been
     * handled.
     */
    private static VideoPlayerActivity play(String link) throws InterruptedException {
        VideoPlayerActivity activity = open(link).get();
        TestApi.idleUntil(() -> activity.exoPlayer != null);
        return activity;
    }

    /** The link must carry a wmsAuthSign made from the address get_ip gave, the key, its server time and 20 minutes. */
    private static void assertSigned(String link, String signed) {
        String prefix = link + "?wmsAuthSign=";
        assertTrue(signed, signed.startsWith(prefix));
        String signature = new String(Base64.decodeBase64(signed.substring(prefix.length())), StandardCharsets.UTF_8);
        String today = signature.substring("server_time=".length(), signature.indexOf("&hash_value="));
        String hash = new String(Base64.encodeBase64(DigestUtils.md5(
                ("127.0.0.1" + "YOUR_SECURE_TOKEN_KEY" + today + "20").getBytes(StandardCharsets.UTF_8))));
        assertEquals("server_time=" + today + "&hash_value=" + hash + "&validminutes=20", signature);
    }

    @Test
    public void playsTheLinkSignedWithTheAddressFromGetIp() throws Exception {
        VideoPlayerActivity hls = play("http://streams.test/live/one.m3u8");
        // A link ending in .m3u8 must give an HLS source and one ending in .mp4 an extractor
        // source, or these casts fail.
        HlsMediaSource hlsSource = (HlsMediaSource) hls.exoPlayer.getMediaSource();
        assertSigned("http://streams.test/live/one.m3u8", hlsSource.getUri().toString());
        // The stub player's prepare goes through buffering to ready at once, so the progress bar
        // must already be hidden.
        assertEquals(Player.STATE_READY, hls.exoPlayer.getPlaybackState());
        assertEquals(View.GONE, hls.progressBar.getVisibility());

        VideoPlayerActivity mp4 = play("http://streams.test/vod/two.mp4");
        ExtractorMediaSource mp4Source = (ExtractorMediaSource) mp4.exoPlayer.getMediaSource();
        assertSigned("http://streams.test/vod/two.mp4", mp4Source.getUri().toString());
    }

    @Test
    public void noPlayerIsMadeWhenTheScreenIsLeftBeforeTheAddressComes() throws Exception {
        // From here on the app asks a server that holds every get_ip answer until countDown.
        CountDownLatch answer = TestApi.holdGetIp();
        ActivityController<VideoPlayerActivity> left = open("http://streams.test/live/one.m3u8");
        left.get().onBackPressed();
        left.pause().stop().destroy();
        answer.countDown();
        // a later player's address comes after the one asked for first
        play("http://streams.test/live/two.m3u8");
        assertNull(left.get().exoPlayer);
        // holdGetIp left api.base on its own server, so the class server is put back for the other
        // tests.
        System.setProperty("api.base", server.base());
    }

    @Test
    public void muteSilencesAndUnmuteRestoresTheVolume() throws Exception {
        VideoPlayerActivity activity = play("http://streams.test/live/one.m3u8");
        // A level other than the default shows that unmute restores the earlier volume, not full
        // volume.
        activity.exoPlayer.setVolume(0.6f);
        activity.volumeButton.performClick();
        assertEquals(0f, activity.exoPlayer.getVolume(), 0f);
        activity.volumeButton.performClick();
        assertEquals(0.6f, activity.exoPlayer.getVolume(), 0f);
    }

    @Test
    public void backDoesNothingWhileLocked() throws Exception {
        VideoPlayerActivity activity = play("http://streams.test/live/one.m3u8");
        // The first click locks and the second click unlocks.
        activity.lockButton.performClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.lockButton.performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
