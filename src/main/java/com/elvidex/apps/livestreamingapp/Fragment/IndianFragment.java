/*
 * Shows the channels whose category is "indian" in a grid and sends a tapped channel to a video
 * player. showData filters MainActivity's shared full channel list into indianModel, which the
 * anonymous adapter renders. A tap records the position and either plays at once with the saved
 * player preference or opens a player-choice dialog, whose answer comes back through
 * onJustOnceClicked or onAlwaysClicked. playChannel checks connectivity and may show an
 * interstitial ad first. It then passes a lone link to selectPlayer, or opens a link dialog whose
 * pick returns through onLinkSelected. The static ctx, set in onAttach, is the context for toasts,
 * dialogs and launches, including from the static onAdded.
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
 * The fragment is its own listener for both dialog interfaces, so dialog callbacks arrive on this
 * instance and read the position and player it stored before the dialog opened.
 */
public class IndianFragment extends Fragment implements DialogueActionListener , LinksDialogSelectionListener {
    RecyclerView recyclerView_indian;
    /**
     * Backing list for the grid: the adapter is built over this same list, so adding to it or
     * clearing it and then calling notifyDataSetChanged updates what is shown.
     */
    List<AllChannelModel> indianModel = new ArrayList<>();
    FavouriteChannelModel fmodel;
    TextView indian_msg_tv;
    View rootView;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * Forces a load on the first view creation. After that, data is reloaded only when the list is
     * empty, for example after onDetach has cleared it.
     */
    boolean firstTime = true;
    /**
     * Position of the last tapped logo. The player-choice callbacks carry only the player, so they
     * read the position from here.
     */
    private int mPosition;
    /**
     * Player key remembered for onLinkSelected, which receives only the chosen link.
     */
    String playerSelected;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    GridLayoutManager layoutManager;
    MainActivityChannelAdapter indianChannelAdapter;
    ProgressBar progressBar_indian;
    /**
     * Static, so it is shared by every instance and readable from the static onAdded. Each
     * onAttach overwrites it with the newest context.
     */
    static Context ctx;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_indian = view.findViewById(R.id.progressBar_indian);
        indian_msg_tv = view.findViewById(R.id.indian_msg_tv);
        // Both views start hidden; showData makes the message visible only when no channel matched
        // or the source list is null.
        indian_msg_tv.setVisibility(View.GONE);
        progressBar_indian.setVisibility(View.GONE);


        // Kept in fields because inside the anonymous adapter below, "this" would mean the
        // adapter, not the fragment.
        dialogueActionListener = IndianFragment.this;
        selectionListener = IndianFragment.this;

        recyclerView_indian = view.findViewById(R.id.indian_recyclerView);
        // Three columns in portrait; any other orientation, including landscape, gets five.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_indian.setLayoutManager(layoutManager);
        indianChannelAdapter = new MainActivityChannelAdapter(getActivity(), indianModel) {
            @Override
            public void logoclick(int pos) {
                mPosition = pos;
                // Uses MainActivity's static preferences. In this class "isPlayerSet" and "player"
                // are written only by onAlwaysClicked, so until the user picks "always", every tap
                // opens the choice dialog.
                if(MainActivity.preferences.getBoolean("isPlayerSet", false)){
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(pos,MainActivity.preferences.getString("player", null));
                }else {
                    helperClass.showSelectPlayerDialog(ctx,dialogueActionListener);
                }
            }
            @Override
            public void logoLongClick(int pos) {
                // Only the channel id is put on the favourite model. The tab tag "indian" and the
                // position go to the confirmation dialog along with it.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(indianModel.get(pos).getId());

                helperClass.showConfirmationDialog(ctx, fmodel, pos, true, "indian");

            }
        };
        recyclerView_indian.setAdapter(indianChannelAdapter);
        // showData appends without clearing, so this guard prevents duplicates. If the view is
        // rebuilt while the list still holds items, nothing is reloaded. If onDetach emptied it,
        // size is 0 and the list is filled again.
        if (firstTime) {
            firstTime = false;
            showData();
        } else if (indianModel.size() <= 0) {
            showData();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape replace the layout manager; any other orientation value
        // keeps the current column count.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_indian.setLayoutManager(layoutManager);
        }else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_indian.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is also stored in rootView, but onViewCreated looks up its views
        // through its own view parameter.
        rootView = inflater.inflate(R.layout.fragment_indian, container, false);
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter exists only after onViewCreated, hence the null check. Clearing the list
        // here makes the next onViewCreated take the empty-list branch and reload.
        if (indianChannelAdapter != null) {
            indianModel.clear();
            indianChannelAdapter.notifyDataSetChanged();
        }
    }


    public void showData() {

        // Any non-null list passes the size test. An empty full list therefore reaches the loop,
        // adds nothing, and ends up at the "Coming Soon." check below.
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {


            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // Only the category is lowercased before the exact comparison, so "Indian" and
                // "INDIAN" both match.
                if (model.getCategory().toLowerCase().equals("indian")) {
                    indianModel.add(model);
                    // Each match is appended and the adapter is notified right away, so calling
                    // showData twice would list every channel twice.
                    indianChannelAdapter.notifyDataSetChanged();
                }
            }


            // An empty filter result and a null source list both end in the same "Coming Soon."
            // message.
            if (indianModel.size() <= 0) {
                indian_msg_tv.setText("Coming Soon.");
                indian_msg_tv.setVisibility(View.VISIBLE);

            }
        } else {
            indian_msg_tv.setText("Coming Soon.");
            indian_msg_tv.setVisibility(View.VISIBLE);
        }


    }

    /**
     * A result of 1 means the favourite was added. Any other value is reported as a failure.
     * The pos argument is not read.
     */
    public static void onAdded(int result,int pos) {
        if (result == 1) {
            // Uses the static ctx, so the toast appears on whichever context attached last.
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Links are compared with the literal text "null"; that pattern has no regex metacharacters,
     * so matches acts as an exact comparison. Example: link1 a URL, link2 "null", link3 "null"
     * leads to the single-link path and selectPlayer(player, link1). If link2 is any real URL, the
     * link dialog is shown with all three links instead.
     */
    public void playChannel(int position,String player){
        if(DetectConnection.checkInternetConnection(ctx)) {
            // The direct path needs both link2 and link3 to be "null". If only link2 is "null" and
            // link3 is real, the code still goes to the link dialog.
            if (indianModel.get(position).getLink2().matches("null") && indianModel.get(position).getLink3().matches("null")) {
                if (!indianModel.get(position).getLink1().matches("null")) {
                    // Alternates between a StartApp and an AppLovin interstitial on each play
                    if (MainActivity.AD_INTERSTITIAL) {
                        // Playback continues from both adHidden and adNotDisplayed, so the player
                        // starts whether or not the ad actually appears.
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player,indianModel.get(position).getLink1());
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
                                selectPlayer(player,indianModel.get(position).getLink1());
                            }
                        });
                        // Set to false as soon as showAd returns, so the next tap tries the
                        // AppLovin branch instead.
                        MainActivity.AD_INTERSTITIAL = false;

                    } else if (MainActivity.loadedAd != null) {
                        // Set back to true before readiness is checked, so the next tap returns to
                        // StartApp even if this ad is not shown. Trace: flag true gives StartApp
                        // and sets it false; the next tap with loadedAd set gives AppLovin and
                        // sets it true. If loadedAd is null, the flag stays false and every tap
                        // plays with no ad.
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    // Once the ad closes, another ad is requested through
                                    // MainActivity.loadAdd for a later AppLovin turn, and then the
                                    // channel plays.
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player,indianModel.get(position).getLink1());
                                }
                            });
                        } else {
                            // If the AppLovin ad is not ready, playback starts at once with no ad.
                            selectPlayer(player,indianModel.get(position).getLink1());
                        }
                    } else {
                        selectPlayer(player,indianModel.get(position).getLink1());
                    }
                } else {
                    // All three links are "null", so there is nothing to play; only a toast is
                    // shown.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();

                }

            } else {
                // The multi-link path uses the same ad alternation as the single-link one, but it
                // continues to the link dialog. The user's pick reaches selectPlayer through
                // onLinkSelected, using playerSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, indianModel.get(position).getLink1(), indianModel.get(position).getLink2(), indianModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, indianModel.get(position).getLink1(), indianModel.get(position).getLink2(), indianModel.get(position).getLink3(), selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;

                } else if (MainActivity.loadedAd != null) {
                    MainActivity.AD_INTERSTITIAL = true;
                    AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                    if (interstitialAd.isAdReadyToDisplay()) {
                        interstitialAd.showAndRender(MainActivity.loadedAd);
                        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {

                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(ctx, indianModel.get(position).getLink1(), indianModel.get(position).getLink2(), indianModel.get(position).getLink3(), selectionListener);
                            }
                        });
                    } else {
                        helperClass.showLinkDialog(ctx, indianModel.get(position).getLink1(), indianModel.get(position).getLink2(), indianModel.get(position).getLink3(), selectionListener);
                    }
                } else {
                    helperClass.showLinkDialog(ctx, indianModel.get(position).getLink1(), indianModel.get(position).getLink2(), indianModel.get(position).getLink3(), selectionListener);
                }

            }
        } else{
            // Without a connection only a toast is shown; no ad is shown and the ad flag is left
            // unchanged.
            Toast.makeText(getActivity(),"No Internet Connection!",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps the player key to a launch; a key matching no case does nothing. The "android" case
     * passes the raw link to VideoPlayerActivity under the extra "Channel Link". Each other case
     * first checks that its package is installed, otherwise it shows the not-installed dialog. It
     * then resolves the link through helperClass.getLink and launches with the link passed to
     * onLinkGenerated.
     */
    public void selectPlayer(String selectedPlayer,String chanelLink){
        switch (selectedPlayer){

            case "android":
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;
            case "mx":
                // The outer test accepts either of the two packages. The inner chain tries the
                // first package before the other, so when both are installed the first is used.
                // Both branches target an explicit activity class and send the stream with the HLS
                // type "application/x-mpegURL".
                if(helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.pro")){
                    if(helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.ad")){
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri,"application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });

                    }else if(helperClass.isAppInstalled(ctx,"com.mxtech.videoplayer.pro")){

                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri,"application/x-mpegURL");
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

                    // Every case breaks in both its installed and not-installed branches, so
                    // control never falls through into the next player's case.
                    break;
                }else {
                    helperClass.showPlayerNotInstalledDialog(ctx,"MX Player");
                    break;
                }
            case "vlc":
                if(helperClass.isAppInstalled(ctx,"org.videolan.vlc")){
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            // Sets an explicit component. The launch below casts ctx to Activity,
                            // so ctx must be an Activity or the cast throws ClassCastException.
                            // The result for request code 121 goes to that activity's
                            // onActivityResult, not to this fragment.
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlcIntent, 121);

                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });

                    break;
                }else {
                    helperClass.showPlayerNotInstalledDialog(ctx,"VLC Player");
                    break;
                }
            case "bup":
                if(helperClass.isAppInstalled(ctx,"com.bubblesoft.android.bubbleupnp")){
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(videoUri,"video/*");
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(bupIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });

                    break;
                }else {
                    helperClass.showPlayerNotInstalledDialog(ctx,"BubbleUPnP Player");
                    break;
                }
            case "localcast":
                if(helperClass.isAppInstalled(ctx,"de.stefanpledl.localcast")){
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            localcastIntent.setDataAndType(videoUri,"video/*");
                            localcastIntent.setPackage("de.stefanpledl.localcast");
                            ctx.startActivity(localcastIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                        }
                    });

                    break;
                }else {
                    helperClass.showPlayerNotInstalledDialog(ctx,"LocalCast Player");
                    break;
                }
            case "xyz":
                if(helperClass.isAppInstalled(ctx,"com.raddixcore.xyzplayer")){
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            xyzIntent.setDataAndType(videoUri,"video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyzIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // This player's error toast blames the link format instead of showing
                            // the generic retry message used by the other players.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }else {
                    helperClass.showPlayerNotInstalledDialog(ctx,"XYZ Player");
                    break;
                }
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
        // Saves the choice; commit writes synchronously. From then on logoclick skips the dialog
        // and plays with this player directly.
        MainActivity.editor.putBoolean("isPlayerSet",true);
        MainActivity.editor.putString("player",player);
        MainActivity.editor.commit();
        playChannel(mPosition,player);
    }

    @Override
    public void onLinkSelected(String link) {
        // Uses the player stored by logoclick or by the dialog callbacks before playChannel opened
        // the link dialog.
        selectPlayer(playerSelected,link);
    }
}
