/*
 * Plays one channel stream, whose address arrives in the "Channel Link" extra. onCreate wires the
 * mute and lock buttons and then asks a server for the device's external IP. A response containing
 * ip_address calls playVideo, which signs the URL with that IP through encryption and builds an
 * ExoPlayer with an HLS or progressive source. exoPlayer stays null until that succeeds, and the
 * lifecycle and back handlers pause, resume or release it when it exists. The lock flag makes back
 * presses do nothing.
 */
package com.elvidex.apps.livestreamingapp;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.elvidex.apps.livestreamingapp.MetaData.volleyInstance;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class VideoPlayerActivity extends Activity{
    SimpleExoPlayer exoPlayer;
    String videoURL;
    ImageButton volumeButton;
    /**
     * Flips on each volume-button tap; true means the player volume is at 0.
     */
    boolean mute = false;
    ImageButton lockButton;
    /**
     * Read only by onBackPressed; the lock button just flips it and swaps the icon.
     */
    boolean lock = false;
    /**
     * Holds the volume saved at the last mute; the -1 start value is replaced before any unmute,
     * because unmuting needs an earlier mute.
     */
    float currentVolume = -1;
    ProgressBar progressBar;
    TextView exoTv;
    /**
     * Lets the controller be shown automatically only at the first STATE_READY.
     */
    boolean firstTime = true;
    SimpleExoPlayerView exoPlayerView;
    MediaSource mediaSource;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        context = this;

        videoURL = getIntent().getStringExtra("Channel Link");
        System.out.println("VIDEO_URL_BASE " + videoURL);
        exoPlayerView = findViewById(R.id.exo_player_view);
        // The controls hide after 1.5 seconds without interaction.
        exoPlayerView.setControllerShowTimeoutMs(1500);
        volumeButton = findViewById(R.id.exo_volume);
        progressBar = findViewById(R.id.exoPlayer_progressBar);
        // The spinner and the message stay hidden until the player listener or the request error
        // handler shows them.
        progressBar.setVisibility(View.GONE);
        exoTv = findViewById(R.id.exoPlayer_textView);
        exoTv.setVisibility(View.GONE);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muting saves the current volume, then sets it to 0; unmuting puts the saved
                // value back. For example, 1.0 becomes 0 and then 1.0 again.
                if(mute){
                    volumeButton.setImageResource(R.drawable.ic_speaker_gold);
                    mute = false;
                    exoPlayer.setVolume(currentVolume);
                }else{
                    volumeButton.setImageResource(R.drawable.ic_mute_gold);
                    mute = true;
                    currentVolume = exoPlayer.getVolume();
                    exoPlayer.setVolume(0f);
                }
            }
        });
        lockButton = findViewById(R.id.exo_lock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lock){
                    lockButton.setImageResource(R.drawable.ic_lock_open_gold);
                    lock = false;
                }else{
                    lockButton.setImageResource(R.drawable.ic_lock_gold);
                    lock = true;
                }
            }
        });
        // Playback starts only from the network response, not here.
        getExternalIPFromServer();
    }

    public void playVideo(String ip){

        // Overwrites videoURL with the signed form, so the ".m3u8" check below tests the signed
        // string.
        videoURL = encryption(videoURL, ip);
        try {
            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // Adaptive selection picks among stream variants using the bandwidth the meter
            // measures.
            TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    // Buffering shows the spinner and hides the controls; ready hides the spinner
                    // and shows the controls only the first time; idle and ended just hide the
                    // spinner.
                    switch(playbackState) {
                        case Player.STATE_BUFFERING:
                            progressBar.setVisibility(View.VISIBLE);
                            exoPlayerView.hideController();
                            break;
                        case Player.STATE_READY:
                            progressBar.setVisibility(View.GONE);
                            if(firstTime) {
                                exoPlayerView.showController();
                                firstTime = false;
                            }
                            break;
                        default:
                            progressBar.setVisibility(View.GONE);
                            break;

                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                    // An error only swaps the spinner for the message text; the player is left as
                    // it is.
                    progressBar.setVisibility(View.GONE);
                    exoTv.setText("TECHNICAL DIFFICULTIES PLEASE STAND BY");
                    exoTv.setVisibility(View.VISIBLE);


                }

                @Override
                public void onPositionDiscontinuity(int reason) {


                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });

            Uri videoURI = Uri.parse(videoURL);

            // The string passed here is the user agent sent with each HTTP request.
            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // Chosen by substring, so ".../playlist.m3u8?wmsAuthSign=..." still goes to HLS, and
            // anything without ".m3u8" goes to the extractor source.
            if(videoURL.contains(".m3u8")){
                System.out.println("buttler m3u8");
                // The null handler and listener mean the source reports no load events.
                mediaSource = new HlsMediaSource(videoURI, dataSourceFactory, null, null);
            }else{
                System.out.println("buttler .mp4");
                mediaSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
            }
            exoPlayerView.setPlayer(exoPlayer);
            if(mediaSource != null) {
                exoPlayer.prepare(mediaSource);
            }
            // Playback starts as soon as enough data is buffered.
            exoPlayer.setPlayWhenReady(true);



        } catch (Exception e) {
            // Any failure while building the player is only logged, and no message is shown.
            Log.e("MainAcvtivity", " exoplayer error " + e.toString());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if the IP lookup already created the player; the playback-state reads here
        // and below discard their result.
        if(exoPlayer != null){
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.getPlaybackState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(exoPlayer != null){
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.getPlaybackState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(exoPlayer != null){
            // Frees the player's decoders and network resources.
            exoPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        // While locked, back presses are swallowed and the screen stays open.
        if(lock){
            return;
        }else{
            // the player only exists once the IP lookup has succeeded
            if(exoPlayer != null){
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.getPlaybackState();
                exoPlayer.release();
            }
            finish();
        }
    }

    // Builds a signed stream URL (wmsAuthSign) from client IP, shared key, UTC time and validity window
    // helperClass.getLink signs the links for the external players with it too.
    public static String encryption(String video_url, String ip) {

        // UTC, with no zero padding and a 12-hour clock plus AM/PM; 15:05:07 is written as "3:5:7
        // PM". The server must rebuild this exact text.
        SimpleDateFormat df = new SimpleDateFormat("M/d/y h:m:s a");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = df.format(new Date());
        String ipAddress;
        System.out.println("ip address : "+ ip);
        ipAddress = ip;

        String key = "YOUR_SECURE_TOKEN_KEY";
        String validminutes = "20";

        // The hash input is IP, key, time and minutes joined in this order with no separators, so
        // the checking side must join them the same way.
        String to_hash = ipAddress + key + today + validminutes;

        byte[] ascii_to_hash = new byte[0];
        try {
            // UTF-8 is a charset every Java runtime must support, so this catch is not expected to
            // run.
            ascii_to_hash = to_hash.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // MD5 gives 16 bytes, which Base64 turns into 24 characters.
        String base64 = new String(Base64.encodeBase64(DigestUtils.md5(ascii_to_hash)));

        // This query-style string is Base64-encoded again and sent as a single parameter.
        String urlsignature =
                "server_time=" + today + "&hash_value=" + base64 + "&validminutes=" + validminutes;

        String base64urlsignature = null;
        try {
            base64urlsignature = new String(Base64.encodeBase64(urlsignature.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The signature is added after a "?", so video_url is joined to it as given.
        final String signedurlwithvalidinterval = video_url + "?wmsAuthSign=" + base64urlsignature;
        System.out.println("VIDEO_URL_FINAL " + signedurlwithvalidinterval);
        return signedurlwithvalidinterval;

    }

    public void getExternalIPFromServer(){
        // A GET with no body; the reply is expected to be a JSON object holding "ip_address".
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,"https://streaming-api.example/livetvapp/public/api/get_ip", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                      try {
                          // an activity that is already destroyed would never release the player
                          if (response.has("ip_address") && !isDestroyed()) {
                              String ip_address = response.getString("ip_address");
                              System.out.println("buttler has ip "+ip_address);
                              playVideo(ip_address);
                          }

                      }catch(Exception e){
                          System.out.println("buttler catch ip");
                          e.printStackTrace();
                      }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("error response "+error.toString());
                // Network and HTTP failures show the same message as a player error.
                exoTv.setText("TECHNICAL DIFFICULTIES PLEASE STAND BY");
                exoTv.setVisibility(View.VISIBLE);
            }
        });
        // The request is added to the queue returned by volleyInstance for this activity.
        volleyInstance.getVInstance(VideoPlayerActivity.this).addToRequestQueue(req);
    }


}
