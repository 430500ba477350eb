/*
 * Lists the channels whose category contains "movies" in a grid and turns a tap into playback in a
 * chosen player. onViewCreated builds the grid and adapter, and showData copies matching entries
 * from MainActivity's full channel list into moviesModel, the list the adapter displays. A tap
 * records the position and either plays with the saved player key or opens a player chooser, whose
 * callbacks re-enter playChannel with that key. playChannel may first show an interstitial ad,
 * switching between the two ad SDKs on alternate taps, then calls selectPlayer directly or opens a
 * link-choice dialog whose callback reaches selectPlayer. The static ctx, set in onAttach, is the
 * context for every dialog, toast and intent, including the static onAdded.
 */
package com.elvidex.apps.livestreamingapp.Fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.elvidex.apps.livestreamingapp.Adapter.MainActivityChannelAdapter;
import com.elvidex.apps.livestreamingapp.Interfaces.DialogueActionListener;
import com.elvidex.apps.livestreamingapp.Interfaces.LinksDialogSelectionListener;
import com.elvidex.apps.livestreamingapp.Interfaces.VolleyCallback;
import com.elvidex.apps.livestreamingapp.MainActivity;
import com.elvidex.apps.livestreamingapp.MetaData.DetectConnection;
import com.elvidex.apps.livestreamingapp.MetaData.helperClass;
import com.elvidex.apps.livestreamingapp.Model.AllChannelModel;
import com.elvidex.apps.livestreamingapp.Model.FavouriteChannelModel;
import com.elvidex.apps.livestreamingapp.R;
import com.elvidex.apps.livestreamingapp.VideoPlayerActivity;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;
import java.util.List;

public class MoviesFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {
    View v;
    TextView movies_msg_tv;
    /**
     * Backing list shared with the adapter: showData appends to it, onDetach clears it, and every
     * position passed to the click hooks indexes into it.
     */
    List<AllChannelModel> moviesModel =new ArrayList<>();
    RecyclerView recyclerView_movies;
    ProgressBar progressBar_movies;
    MainActivityChannelAdapter moviesChannelAdapter;
    /**
     * Static so the static onAdded can show toasts; it holds whichever context was attached most
     * recently.
     */
    static Context ctx;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    FavouriteChannelModel fmodel;
    /**
     * Player key that onLinkSelected uses later, set on a tap when a player is saved, or by the
     * chooser callbacks.
     */
    String playerSelected;
    /**
     * Both listener fields hold this fragment so the anonymous adapter subclass, where this means
     * the adapter, can pass the fragment to the dialogs.
     */
    DialogueActionListener dialogueActionListener;
    GridLayoutManager layoutManager;
    /**
     * Remembered so the chooser callbacks, which receive only a player key, can replay the tapped
     * channel.
     */
    private int mPosition;
    LinksDialogSelectionListener selectionListener;
    /**
     * showData appends without clearing, so this flag and the empty-list check keep a recreated
     * view from loading the channels twice.
     */
    boolean firstTime = true;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_movies, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_movies = view.findViewById(R.id.progressBar_movies);
        movies_msg_tv = view.findViewById(R.id.movies_msg_tv);
        // Both start hidden; showData shows the message only when no channel matches, and the
        // progress bar is never shown here.
        movies_msg_tv.setVisibility(View.GONE);
        progressBar_movies.setVisibility(View.GONE);
        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_movies = view.findViewById(R.id.movies_recyclerView);
        //list movie channels
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_movies.setLayoutManager(layoutManager);
        moviesChannelAdapter = new MainActivityChannelAdapter(MoviesFragment.this.getActivity(), moviesModel) {
            @Override
            public void logoclick(int position) {
                mPosition = position;
                // With "isPlayerSet" saved as true, playback starts at once with the stored
                // "player" key; otherwise the chooser dialog calls onJustOnceClicked or
                // onAlwaysClicked on this fragment, which replay mPosition.
                if(MainActivity.preferences.getBoolean("isPlayerSet",false)){
                    playerSelected = MainActivity.preferences.getString("player",null);
                    playChannel(position,MainActivity.preferences.getString("player",null));
                }else{
                    helperClass.showSelectPlayerDialog(ctx,dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the id is copied into the favourite model; the confirmation dialog gets the
                // position and the "movies" tag along with it.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(moviesModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx,fmodel,position,true,"movies");
            }
        };
        recyclerView_movies.setAdapter(moviesChannelAdapter);
        // On the first view only the flag gates loading; later views reload only when onDetach has
        // emptied the list, since an unemptied list still holds its channels.
        if(firstTime){
            firstTime =false;
            showData();
        }
        else if(moviesModel.size()<=0){
            showData();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Swaps in a new layout manager with the matching column count; an orientation that is
        // neither portrait nor landscape keeps the current grid.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_movies.setLayoutManager(layoutManager);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_movies.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Emptying the list here makes the next onViewCreated take the size check branch and call
        // showData again.
        if (moviesChannelAdapter!=null) {
            moviesModel.clear();
            moviesChannelAdapter.notifyDataSetChanged();
        }
    }



    /**
     * The match is a case-insensitive substring test, so a category of "New Movies" becomes "new
     * movies" and matches, while "Movie" does not; a null full list shows "Coming Soon." as an
     * empty result does.
     */
    public void showData(){
        if (MainActivity.allChannelArrayListfull!=null && MainActivity.allChannelArrayListfull.size()>=0){
            for (AllChannelModel model: MainActivity.allChannelArrayListfull
            ){
                if (model.getCategory().toLowerCase().contains("movies")){
                    moviesModel.add(model);
                    // The adapter is notified after each match, so the grid refreshes once per
                    // added channel rather than once at the end.
                    moviesChannelAdapter.notifyDataSetChanged();
                }
            }
            if(moviesModel.size()<=0){
                movies_msg_tv.setText("Coming Soon.");
                movies_msg_tv.setVisibility(View.VISIBLE);
            }
        }else {
            movies_msg_tv.setText("Coming Soon.");
            movies_msg_tv.setVisibility(View.VISIBLE);
        }
    }
    /**
     * A result of 1 shows the success toast; any other value shows the error toast.
     */
    public static void onAdded(int result,int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * With no connection only a toast appears. Links are compared to the text "null" as a
     * whole-string match, so a link counts as absent only when it is exactly "null". When links 2
     * and 3 are both absent, link 1 is played directly, or "No Link available!" appears if it is
     * absent too; if either is present, a dialog offers all three links.
     */
    public void playChannel(int position,String player) {
        if (DetectConnection.checkInternetConnection(ctx)) {
            if (moviesModel.get(position).getLink2().matches("null") && moviesModel.get(position).getLink3().matches("null")) {
                if (!moviesModel.get(position).getLink1().matches("null")) {
                    // Ads alternate: with the flag true the StartApp ad runs and the flag turns
                    // false; on the next tap, if MainActivity.loadedAd exists, the AppLovin ad
                    // runs and the flag turns true again. With the flag false and no loaded ad,
                    // nothing is shown and the flag stays false.
                    if(MainActivity.AD_INTERSTITIAL){
                        // StartApp
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        // Playback continues from adHidden or adNotDisplayed, so it runs after the
                        // ad closes or when no ad can be shown.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player,moviesModel.get(position).getLink1());
                            }

                            @Override
                            public void adDisplayed(Ad ad) {
                                System.out.println("adDisplayed");
                            }

                            @Override
                            public void adClicked(Ad ad) {
                                System.out.println("adClicked");
                            }

                            @Override
                            public void adNotDisplayed(Ad ad) {
                                System.out.println("adNotDisplayed");
                                selectPlayer(player,moviesModel.get(position).getLink1());
                            }
                        });
                        // The flag is cleared as soon as the ad is requested, not in a callback,
                        // so it flips whether or not the ad displays.
                        MainActivity.AD_INTERSTITIAL = false;
                    }else if(MainActivity.loadedAd != null){
                        // AppLovin
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance( ctx ), ctx);
                        // When the AppLovin dialog is not ready, playback starts at once and no ad
                        // is shown for this tap.
                        if(interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {
                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    // Another ad is requested once this one closes, before
                                    // playback starts.
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player,moviesModel.get(position).getLink1());
                                }
                            });
                        }else{
                            selectPlayer(player,moviesModel.get(position).getLink1());
                        }
                    }else{
                        // AD OFF
                        selectPlayer(player,moviesModel.get(position).getLink1());
                    }
                } else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // SHOW LINKS DIALOG IF SEVERAL LINKS AVAILABLE
                if(MainActivity.AD_INTERSTITIAL){
                    // StartApp
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx,moviesModel.get(position).getLink1(),moviesModel.get(position).getLink2(),moviesModel.get(position).getLink3(),selectionListener);
                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                            System.out.println("adDisplayed");
                        }

                        @Override
                        public void adClicked(Ad ad) {
                            System.out.println("adClicked");
                        }

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            System.out.println("adNotDisplayed");
                            helperClass.showLinkDialog(ctx,moviesModel.get(position).getLink1(),moviesModel.get(position).getLink2(),moviesModel.get(position).getLink3(),selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                }else if(MainActivity.loadedAd != null){
                    // AppLovin
                    MainActivity.AD_INTERSTITIAL = true;
                    AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance( ctx ), ctx);
                    if(interstitialAd.isAdReadyToDisplay()) {
                        interstitialAd.showAndRender(MainActivity.loadedAd);
                        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {
                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(ctx,moviesModel.get(position).getLink1(),moviesModel.get(position).getLink2(),moviesModel.get(position).getLink3(),selectionListener);
                            }
                        });
                    }else{
                        helperClass.showLinkDialog(ctx,moviesModel.get(position).getLink1(),moviesModel.get(position).getLink2(),moviesModel.get(position).getLink3(),selectionListener);
                    }
                }else{
                    // AD OFF
                    helperClass.showLinkDialog(ctx,moviesModel.get(position).getLink1(),moviesModel.get(position).getLink2(),moviesModel.get(position).getLink3(),selectionListener);
                }
            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a player key to a launch. "android" passes the raw link to VideoPlayerActivity under
     * the extra "Channel Link"; every other known key first checks that the matching package is
     * installed, resolves the link through helperClass.getLink, and starts an ACTION_VIEW intent
     * only in onLinkGenerated. A null key throws NullPointerException, as any switch on a null
     * String does.
     */
    public void selectPlayer(String selectedPlayer,String chanelLink) {
        switch (selectedPlayer) {
            case "android":
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;
            case "mx":
                // When both MX packages are installed, the ".ad" one wins because it is tested
                // first; each is launched with an explicit activity class and the HLS type
                // "application/x-mpegURL".
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx,chanelLink,new VolleyCallback(){
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                        helperClass.getLink(ctx,chanelLink,new VolleyCallback(){
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent= new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }
                break;

            case "vlc":
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    // Unlike the other players, this launch goes through startActivityForResult
                    // with request code 121, which needs ctx to be an Activity for the cast to
                    // succeed.
                    helperClass.getLink(ctx,chanelLink,new VolleyCallback(){
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlcIntent, 121);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");

                }
                break;
            case "bup":
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx,chanelLink,new VolleyCallback(){
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(videoUri, "video/*");
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(bupIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");

                }
                break;
            case "localcast":
                if (helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast")) {

                    helperClass.getLink(ctx,chanelLink,new VolleyCallback(){
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            localcastIntent.setDataAndType(videoUri, "video/*");
                            localcastIntent.setPackage("de.stefanpledl.localcast");
                            ctx.startActivity(localcastIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "LocalCast Player");

                }
                break;
            // Same pattern as the entries above, except that a failed link resolution shows a
            // message about link format support.
            case "xyz":
                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {

                    helperClass.getLink(ctx,chanelLink,new VolleyCallback(){
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            xyzIntent.setDataAndType(videoUri, "video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyzIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");

                }
                break;
            // An unknown player key silently does nothing.
            default:
                break;
        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition,player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        MainActivity.editor.putBoolean("isPlayerSet",true);
        MainActivity.editor.putString("player",player);
        MainActivity.editor.commit();
        playChannel(mPosition,player);
    }

    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected,link);
    }
}
