/*
 * Shows the sports channels from the app's shared channel list as a grid and turns a tap into
 * playback. showData filters MainActivity.allChannelArrayListfull by category into sportsModel,
 * which is the list the adapter draws from. A tap stores its position, then either uses the player
 * saved in MainActivity.preferences or opens the player-choice dialog, which answers through
 * onJustOnceClicked or onAlwaysClicked. playChannel then shows an interstitial, switching between
 * two ad libraries through the shared MainActivity.AD_INTERSTITIAL flag. After the ad it either
 * plays the channel's only link or opens a link dialog that answers through onLinkSelected, and
 * selectPlayer launches the built-in player or an external app.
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

/**
 * Acts as its own listener for the player-choice dialog and the link-choice dialog, so both
 * dialogs report back into this fragment's state (mPosition, playerSelected).
 */
public class SportsFragment extends Fragment implements DialogueActionListener,LinksDialogSelectionListener {

    View rootView;
    RecyclerView recyclerView_sports;
    /**
     * Position of the last tapped tile. It is kept because the player-choice dialog answers
     * asynchronously, and onJustOnceClicked and onAlwaysClicked must know which channel to play.
     */
    private int mPosition;
    MainActivityChannelAdapter sportsChannelAdapter;
    ProgressBar progressBar_sports;
    TextView sports_msg_tv;
    /**
     * Set to this fragment in onViewCreated. The adapter's anonymous subclass hands it to the
     * helper dialogs, because inside that subclass "this" means the adapter.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * The same list instance is given to the adapter. Every change here must be followed by
     * notifyDataSetChanged, or the grid shows stale tiles.
     */
    List<AllChannelModel> sportsModel=new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated=new ArrayList<>();
    FavouriteChannelModel fmodel;
    GridLayoutManager layoutManager;
    /**
     * Static, so it is shared by every instance and set again on each onAttach. The static onAdded
     * method needs it, because that method has no instance to read a context from.
     */
    static Context ctx;
    /**
     * Player key (such as "android", "mx" or "vlc") that onLinkSelected passes to selectPlayer. It
     * must be set before the link dialog answers, or the switch there gets null.
     */
    String playerSelected;

    /**
     * True only until the first onViewCreated of this instance. When the view is rebuilt later,
     * for example coming back from the back stack, data is reloaded only if the list is empty.
     */
    boolean firstTime = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        super.onViewCreated(view, savedInstanceState);

        progressBar_sports = view.findViewById(R.id.progressBar_sports);
        sports_msg_tv = view.findViewById(R.id.sports_msg_tv);
        sports_msg_tv.setVisibility(View.GONE);
        progressBar_sports.setVisibility(View.GONE);
        dialogueActionListener=this;
        selectionListener=this;

        recyclerView_sports = view.findViewById(R.id.sports_recyclerView);

        // The column count follows the orientation at view creation: 3 columns in portrait and 5
        // otherwise. onConfigurationChanged keeps the same rule.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_sports.setLayoutManager(layoutManager);

        // Anonymous adapter subclass that wires tile taps to this fragment. The position it
        // receives indexes sportsModel.
        sportsChannelAdapter = new MainActivityChannelAdapter(getActivity(), sportsModel) {
            @Override
            public void logoclick(int position) {
                mPosition=position;
                // Once a player has been saved with "always", the dialog is skipped and the saved
                // key is also kept in playerSelected, so a later link-dialog answer uses the same
                // player.
                if(MainActivity.preferences.getBoolean("isPlayerSet",false)){
                    playerSelected=MainActivity.preferences.getString("player",null);
                    playChannel(position,MainActivity.preferences.getString("player",null));
                }
                else {
                    helperClass.showSelectPlayerDialog(ctx,dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // The favourite model carries only the channel id. The position, the flag true and
                // the "sports" tag go to the confirmation dialog alongside it.
                fmodel=new FavouriteChannelModel();
                fmodel.setId(sportsModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx,fmodel,position,true,"sports");

            }
        };
        recyclerView_sports.setAdapter(sportsChannelAdapter);


        // showData appends without clearing. Without this guard, every rebuild of the view would
        // add the same channels again. onDetach empties the list, so a fragment that is
        // re-attached passes the size check and reloads.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (sportsModel.size() <= 0)
                showData();
        }
    }

    /**
     * The platform calls this only when the host activity handles the configuration change itself.
     * Otherwise the view is recreated and onViewCreated picks the column count instead.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_sports.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_sports.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sports, container, false);
        return rootView;
    }

    /**
     * Captures the host context into the shared static ctx. All dialogs, toasts and intents in
     * this class use it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
    }

    /**
     * Empties the shared list and refreshes the adapter, so the next view creation on this
     * instance reloads fresh data through the size check in onViewCreated.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(sportsChannelAdapter!=null){
            sportsModel.clear();
            sportsChannelAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Copies every channel whose category contains "sports" in any letter case. For example,
     * "Sports HD" lowercases to "sports hd" and matches, while "News" does not. When nothing
     * matches, or the source list is null, the message view shows "Coming Soon." instead.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null ) {
            if(MainActivity.allChannelArrayListfull.size()>=0){
                for (AllChannelModel amodel : MainActivity.allChannelArrayListfull) {
                    if (amodel.getCategory().toLowerCase().contains("sports")) {
                        sportsModel.add(amodel);
                        // Refreshes the grid after each match rather than once after the loop.
                        // With 10 matches, the adapter is notified 10 times.
                        sportsChannelAdapter.notifyDataSetChanged();
                    }
                }
                if(sportsModel.size() <= 0){
                    sports_msg_tv.setText("Coming Soon.");
                    sports_msg_tv.setVisibility(View.VISIBLE);
                }
            }
        }
        else{
            sports_msg_tv.setText("Coming Soon.");
            sports_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports the favourites result as a toast: result 1 means success and any other value shows
     * the failure message. It is static and uses the shared ctx, so it works without an instance.
     */
    public static void onAdded(int result, int position) {
        if (result == 1)
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing but toast when there is no connection. Otherwise it shows an interstitial first
     * and routes to the player only from the ad callbacks, or directly when no ad can be shown.
     */
    public void playChannel(int position,String player) {
        if (DetectConnection.checkInternetConnection(ctx)) {
            if (sportsModel.get(position).getLink2().matches("null") && sportsModel.get(position).getLink3().matches("null")) {
                if (!sportsModel.get(position).getLink1().matches("null")) {
                    // The flag alternates between the two ad libraries. When it is true, this
                    // library's ad is shown and the flag turns false, so the next tap tries the
                    // other library.
                    if (MainActivity.AD_INTERSTITIAL) {
                        final StartAppAd startAppAd = new StartAppAd(this.getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // Playback starts only after the ad closes, or when the ad fails
                                // to display, so the user is never left without a result.
                                selectPlayer(player,sportsModel.get(position).getLink1());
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
                                selectPlayer(player,sportsModel.get(position).getLink1());
                            }
                        });
                        // The flag is cleared right after showAd is requested, not in a callback.
                        // The next tap takes the other branch even if this ad is still on screen.
                        MainActivity.AD_INTERSTITIAL = false;
                    } else {
                        // The other ad path needs an ad already loaded into MainActivity.loadedAd.
                        // If none is loaded, the flag stays false and playback starts at once, so
                        // the next tap tries this path again.
                        if (MainActivity.loadedAd != null) {
                            MainActivity.AD_INTERSTITIAL = true;
                            final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                            if (interstitialAd.isAdReadyToDisplay()) {
                                interstitialAd.showAndRender(MainActivity.loadedAd);

                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd appLovinAd) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd appLovinAd) {
                                        // Loads a fresh ad before playback, so
                                        // MainActivity.loadedAd is ready for the next time this
                                        // branch is taken.
                                        MainActivity.loadAdd(ctx);
                                        selectPlayer(player,sportsModel.get(position).getLink1());
                                    }
                                });
                            } else {
                                selectPlayer(player,sportsModel.get(position).getLink1());

                            }
                        } else {
                            selectPlayer(player,sportsModel.get(position).getLink1());

                        }
                    }
                } else {
                    // Reached only when all three links are the text "null".
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();

                }
            } else {
                // Same alternating ad logic as the single-link branch. Here every exit opens the
                // link dialog, which answers through onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    final StartAppAd startAppAd = new StartAppAd(this.getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            // The dialog receives all three links, including any that are the text
                            // "null".
                            helperClass.showLinkDialog(ctx,sportsModel.get(position).getLink1(),sportsModel.get(position).getLink2(),sportsModel.get(position).getLink3(),selectionListener);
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
                            helperClass.showLinkDialog(ctx,sportsModel.get(position).getLink1(),sportsModel.get(position).getLink2(),sportsModel.get(position).getLink3(),selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                } else {
                    if (MainActivity.loadedAd != null) {
                        MainActivity.AD_INTERSTITIAL = true;
                        final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);

                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx,sportsModel.get(position).getLink1(),sportsModel.get(position).getLink2(),sportsModel.get(position).getLink3(),selectionListener);

                                 }
                            });
                        } else {
                            helperClass.showLinkDialog(ctx,sportsModel.get(position).getLink1(),sportsModel.get(position).getLink2(),sportsModel.get(position).getLink3(),selectionListener);

                        }
                    } else {
                        helperClass.showLinkDialog(ctx,sportsModel.get(position).getLink1(),sportsModel.get(position).getLink2(),sportsModel.get(position).getLink3(),selectionListener);

                    }
                }
            }

        }
                else
                    Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();

    }
    /**
     * Launches the chosen player for one link. Every key except "android" first checks that the
     * external package is installed, then resolves the link asynchronously through
     * helperClass.getLink and starts the app from the callback. An unknown key does nothing, and a
     * null key throws, because a switch on a null String throws NullPointerException.
     */
    public void selectPlayer(String selectedPlayer,String chanelLink){
        switch (selectedPlayer) {
            case "android":
                // The built-in player gets the raw link in the "Channel Link" extra, without going
                // through helperClass.getLink.
                Intent videoPlayerActivity=new Intent(ctx,VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;
            case "mx":
                // Either of the two packages is enough. When both are installed, the first package
                // is used.
                if (helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.ad")||helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.pro")) {
                    if(helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad",
                                        "com.mxtech.videoplayer.ad.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }
                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    else if(helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.pro")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                mxIntent.setClassName("com.mxtech.videoplayer.pro",
                                        "com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }
                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }else{
                    helperClass.showPlayerNotInstalledDialog(ctx,"MX Player");
                }
                break;
            case "vlc":
                if (helperClass.isAppInstalled(ctx,"org.videolan.vlc")) {
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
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

                }else{
                    helperClass.showPlayerNotInstalledDialog(ctx,"VLC Player");
                }

                break;
            case "bup":
                if (helperClass.isAppInstalled(ctx,"com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx,chanelLink, new VolleyCallback() {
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

                }else{
                    helperClass.showPlayerNotInstalledDialog(ctx,"BubbleUPnP Player");
                }

                break;
            case "localcast":
                if (helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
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
            case "xyz":
                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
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
                            // Unlike the other players' error messages, this one blames the link
                            // format when the link cannot be resolved.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                break;

        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        this.playerSelected=player;
        playChannel(mPosition,player);

    }

    @Override
    public void onAlwaysClicked(String player) {
        this.playerSelected=player;
        MainActivity.editor.putBoolean("isPlayerSet",true);
        MainActivity.editor.putString("player",player);
        MainActivity.editor.commit();
        playChannel(mPosition,player);

    }

    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected,link);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
