/*
 * Lists the channels whose category contains "punjabi" in a grid and starts playback of a tapped
 * channel in the player the user picks. Channels are copied from the shared list in MainActivity
 * into punjabiModel, which backs the adapter. onDetach empties that list and onViewCreated refills
 * it. A tap goes through logoclick to playChannel, which may first show an interstitial ad or a
 * link-choice dialog, and then to selectPlayer, which starts the built-in player or an external
 * one. Dialog choices come back through the DialogueActionListener and
 * LinksDialogSelectionListener callbacks, which rely on mPosition and playerSelected having been
 * set by the tap.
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

public class PunjabiFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {
    View v;
    ProgressBar progressBar_punjabi;
    RecyclerView recyclerView_punjabi;
    TextView punjabi_msg_tv;
    MainActivityChannelAdapter punjabiChannelAdapter;
    /**
     * Backing list handed to the adapter. showData only appends to it and onDetach clears it, so
     * its size tells onViewCreated whether a reload is needed.
     */
    List<AllChannelModel> punjabiModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    GridLayoutManager layoutManager;
    DialogueActionListener dialogueActionListener;
    /**
     * Set in onAttach. It is static so that the static onAdded can show toasts. Dialogs, toasts
     * and player launches all use it as their context.
     */
    static Context ctx;
    LinksDialogSelectionListener selectionListener;
    /**
     * Position of the last tapped tile. The dialog callbacks read it because they receive only a
     * player name, not a position.
     */
    private int mPosition;
    FavouriteChannelModel fmodel;
    /**
     * Player key for the current tap. onLinkSelected reads it once a link has been chosen in the
     * link dialog.
     */
    String playerSelected;

    /**
     * True until the first onViewCreated has loaded the data.
     */
    boolean firstTime = true;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_punjabi = view.findViewById(R.id.progressBar_punjabi);
        punjabi_msg_tv = view.findViewById(R.id.punjabi_msg_tv);

        punjabi_msg_tv.setVisibility(View.GONE);
        progressBar_punjabi.setVisibility(View.GONE);



        // The fragment hands itself to the helper dialogs through these fields, so choices return
        // to onJustOnceClicked, onAlwaysClicked and onLinkSelected.
        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_punjabi = view.findViewById(R.id.punjabi_recyclerView);


        // Three columns in portrait and five in any other orientation. onConfigurationChanged
        // makes the same choice when the orientation changes later.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutManager = new GridLayoutManager(getActivity(),3);
        }else{
            layoutManager = new GridLayoutManager(getActivity(),5);
        }

        recyclerView_punjabi.setLayoutManager(layoutManager);
        punjabiChannelAdapter = new MainActivityChannelAdapter(getActivity(),punjabiModel){
            @Override
            public void logoclick(int position) {
            // Stored before either branch so the "Just once" and "Always" callbacks can play the
            // same tile after the dialog closes.
            mPosition = position;
                // If a player was saved through "Always", it is used at once. Otherwise the
                // select-player dialog asks the user and then calls back into this fragment, which
                // plays mPosition.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position,MainActivity.preferences.getString("player", null));
                } else {

                    helperClass.showSelectPlayerDialog(ctx,dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the id is copied into the favourite model. The tile position and the
                // "punjabi" tag go to the confirmation dialog alongside it.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(punjabiModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx,fmodel,position,true,"punjabi");
            }
        };
        recyclerView_punjabi.setAdapter(punjabiChannelAdapter);
        // showData appends without clearing, so running it on every view creation would duplicate
        // tiles. After the first load it runs again only when the list is empty, for example after
        // onDetach has cleared it.
        if (firstTime) {
            firstTime = false;
            showData();
        }else{
            if(punjabiModel.size()<=0)
            {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An undefined orientation matches neither branch and keeps the current layout manager.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_punjabi.setLayoutManager(layoutManager);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_punjabi.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_punjabi,container,false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept in the static field so onAdded and the ad and player callbacks can reach a context.
        ctx =context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter exists only after onViewCreated has run, so the check is on it.
        if(punjabiChannelAdapter !=null)
        {
            // Emptying the list here makes the size check in onViewCreated trigger a fresh
            // showData when the view is created again.
            punjabiModel.clear();
            punjabiChannelAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Must run after onViewCreated has created the adapter and the message view, because it
     * notifies one and updates the other. The match ignores case and looks for a substring:
     * "Punjabi Music" and "PUNJABI" both contain "punjabi" once lowercased, while "Punjab" does
     * not.
     */
    public  void showData() {
        if (MainActivity.allChannelArrayListfull != null && (MainActivity.allChannelArrayListfull.size()) >= 0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("punjabi")) {
                    punjabiModel.add(model);
                    punjabiChannelAdapter.notifyDataSetChanged();
                }
            }

            // If nothing matched, the "Coming Soon." text replaces the empty grid. The else branch
            // below does the same when the shared list is null.
            if(punjabiModel.size()<=0)
            {
                punjabi_msg_tv.setText("Coming Soon.");
                punjabi_msg_tv.setVisibility(View.VISIBLE);
            }

        } else {
            punjabi_msg_tv.setText("Coming Soon.");
            punjabi_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A result of 1 means the favourite was added, and any other value shows the failure toast. It
     * works through the static ctx, so no fragment instance is needed.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx,"Something went wrong! Try again.",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * position must be a valid index in punjabiModel. Missing links are stored as the literal text
     * "null". matches takes a regex that must match the whole string, so only exactly that text
     * counts as missing.
     */
    public void playChannel(int position,String player)
    {
        //check internet connection
        if(DetectConnection.checkInternetConnection(ctx)) {

            //if there is only 1 link available (link1)
            if (punjabiModel.get(position).getLink2().matches("null") && punjabiModel.get(position).getLink3().matches("null")) {

                //check if link1 is not empty, then play link1 with the selected player
                if (!punjabiModel.get(position).getLink1().matches("null")) {

                    //show an interstitial ad to the user and after that play channel
                    if (MainActivity.AD_INTERSTITIAL) {

                        // Ads alternate between the two networks through the shared
                        // MainActivity.AD_INTERSTITIAL flag. Example: if the flag is true, tap 1
                        // shows StartApp and clears it. Tap 2 shows AppLovin, if one is loaded,
                        // and sets it again. Tap 3 shows StartApp again.
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {

                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // Playback starts only after the ad closes or reports that it was
                                // not shown, so the stream never opens behind the ad.
                                selectPlayer(player, punjabiModel.get(position).getLink1());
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
                                selectPlayer(player, punjabiModel.get(position).getLink1());
                            }
                        });

                        // Cleared as soon as showAd is called rather than in a callback, so the
                        // flag has already flipped while the ad is on screen.
                        MainActivity.AD_INTERSTITIAL = false;

                    } else if (MainActivity.loadedAd != null) {

                        // Set before the readiness check, so the flag flips even when the ad isn't
                        // ready and the channel plays straight away.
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
                                    // A new ad is loaded through MainActivity.loadAdd before
                                    // playback, so a later tap has one available.
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, punjabiModel.get(position).getLink1());
                                }
                            });

                        } else {

                            // The ad isn't ready yet, so playback starts without it.
                            selectPlayer(player, punjabiModel.get(position).getLink1());
                        }
                    } else {
                        // No ad is shown on this tap because the flag is false and no AppLovin ad
                        // is loaded.
                        selectPlayer(player, punjabiModel.get(position).getLink1());
                    }

                } else {
                    // Link2, link3 and link1 are all the text "null", so there is nothing to play.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }

            } else {
                //there are more than one links available (i.e Link2 Link3)
                //if true, then show a list of available links to choose from.

                // show an interstitial ad to the user and after that show dialog
                if (MainActivity.AD_INTERSTITIAL) {

                    // Same alternation of ads as in the single-link branch, except that after the
                    // ad the user picks one of the three links.
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {

                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            // The dialog gets all three links as stored, including any that are
                            // "null". It reports the user's pick to onLinkSelected through
                            // selectionListener.
                            helperClass.showLinkDialog(ctx, punjabiModel.get(position).getLink1(), punjabiModel.get(position).getLink2(), punjabiModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, punjabiModel.get(position).getLink1(), punjabiModel.get(position).getLink2(), punjabiModel.get(position).getLink3(), selectionListener);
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
                                helperClass.showLinkDialog(ctx, punjabiModel.get(position).getLink1(), punjabiModel.get(position).getLink2(), punjabiModel.get(position).getLink3(), selectionListener);
                            }
                        });

                    } else {
                        helperClass.showLinkDialog(ctx, punjabiModel.get(position).getLink1(), punjabiModel.get(position).getLink2(), punjabiModel.get(position).getLink3(), selectionListener);
                    }
                } else {
                    helperClass.showLinkDialog(ctx, punjabiModel.get(position).getLink1(), punjabiModel.get(position).getLink2(), punjabiModel.get(position).getLink3(), selectionListener);
                }
            }
        }else{
            // Connectivity is checked before anything else, so when offline no ad is shown and the
            // shared flag stays as it was.
            Toast.makeText(getActivity(),"No Internet Connection!",Toast.LENGTH_SHORT).show();
        }
    }
    public void selectPlayer(String selectedPlayer,String linkToPlay)
    {
        // selectedPlayer must not be null, because a switch on a null String throws
        // NullPointerException. A key that matches no case does nothing.
        switch (selectedPlayer) {
            case "android":
                // The built-in player receives the raw link under the "Channel Link" extra,
                // without the helperClass.getLink step used by the external players.
                Intent defaultPlayerIntent = new Intent(ctx, VideoPlayerActivity.class);
                defaultPlayerIntent.putExtra("Channel Link", linkToPlay);
                ctx.startActivity(defaultPlayerIntent);
                break;
            case "mx":
                //check if any MX video player (ad-supported or pro) is installed, if not, ask the user to install it.
                if (!(helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) && !(helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro"))) {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                    //if any of mx package is installed
                } else {

                    // When both packages are installed, the ad-supported one wins because it is
                    // checked first. The link is resolved asynchronously by helperClass.getLink,
                    // and the intent is built only in onLinkGenerated.
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {

                        helperClass.getLink(ctx, linkToPlay, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri vidUri = Uri.parse(channelLink);
                                // Sends the stream with an HLS playlist MIME type to an explicitly
                                // named activity in that package.
                                mxIntent.setDataAndType(vidUri, "application/x-mpegURL");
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

                        helperClass.getLink(ctx, linkToPlay, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri vidUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(vidUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                // The activity class name for the pro package lacks the ".ad"
                                // segment used for the other package.
                                mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            case "vlc":
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {

                    helperClass.getLink(ctx, linkToPlay, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            // Started with startActivityForResult and request code 121 on ctx cast
                            // to Activity. ctx must therefore be an Activity, and any result goes
                            // to that Activity's onActivityResult, not to this fragment.
                            Uri uri = Uri.parse(channelLink);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setPackage("org.videolan.vlc");
                            intent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            intent.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(intent, 121);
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

                    helperClass.getLink(ctx, linkToPlay, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri vidUri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(vidUri, "video/*");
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
                    helperClass.getLink(ctx, linkToPlay, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri vidUri = Uri.parse(channelLink);
                            localcastIntent.setDataAndType(vidUri, "video/*");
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
                    helperClass.getLink(ctx, linkToPlay, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri vidUri = Uri.parse(channelLink);
                            xyzIntent.setDataAndType(vidUri, "video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyzIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // Unlike the other cases, a failure to resolve the link is reported as
                            // a link format this player doesn't support.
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
        // The choice is not saved, so the next tap shows the player dialog again.
        playerSelected = player;
        playChannel(mPosition,player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        // Saves the choice under the "isPlayerSet" and "player" keys, which logoclick checks so
        // that later taps skip the dialog.
        playerSelected = player;
        //save selected Player to Shared Preferences

        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();

        // Plays the tile remembered in mPosition as soon as the choice is saved.
        playChannel(mPosition,player);
    }

    /**
     * playerSelected has already been set, because the link dialog opens only from playChannel.
     * That call comes either from logoclick with the saved player or from one of the player dialog
     * callbacks above.
     */
    @Override
    public void onLinkSelected(String link) {
        //selected link from the list of links, now play it
        selectPlayer(playerSelected,link);
    }
}
