/*
 * Shows the channels whose category contains "usa" in a grid and starts playback of the tapped
 * channel in the player the user picked. When the view is created, showData filters the shared
 * channel list from MainActivity into usaModel, and the adapter's click callbacks lead to
 * playChannel. playChannel may first show an interstitial ad, alternating between two ad libraries
 * through the static MainActivity.AD_INTERSTITIAL flag. It then either plays the channel's only
 * link or opens a dialog to choose among its links. selectPlayer resolves the link and launches
 * the in-app player or an external app, while the dialog callbacks feed back through the two
 * listener interfaces this fragment implements.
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
 * Acts as both the player-choice listener (onJustOnceClicked, onAlwaysClicked) and the link-choice
 * listener (onLinkSelected), so the dialogs in helperClass call back into this same instance.
 */
public class USAFragment extends Fragment  implements DialogueActionListener, LinksDialogSelectionListener {

    View rootView;
    RecyclerView recyclerView_usa;
    ProgressBar progressBar_usa;
    TextView usa_msg_tv;

    /**
     * Backing list shared by reference with the adapter, so it is changed in place and the adapter
     * is notified rather than handed a new list.
     */
    List<AllChannelModel> usaModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    MainActivityChannelAdapter usaChannelAdapter;
    GridLayoutManager layoutManager;

    /**
     * Instance state that survives view re-creation while the fragment object is kept, which lets
     * onViewCreated tell a first view from a rebuilt one.
     */
    boolean firstTime = true;

    /**
     * Static so that the static onAdded can reach a context; it holds whatever context was last
     * passed to onAttach of any instance.
     */
    static Context ctx;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    FavouriteChannelModel fmodel;
    /**
     * Player key remembered for onLinkSelected, which gets only a link from the link dialog and
     * needs to know which player to launch it in.
     */
    String playerSelected;
    /**
     * Adapter position of the last tapped logo, kept because the player dialog answers
     * asynchronously through onJustOnceClicked or onAlwaysClicked without passing a position.
     */
    private int mPosition;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_usa = view.findViewById(R.id.progressBar_usa);
        usa_msg_tv = view.findViewById(R.id.usa_msg_tv);
        usa_msg_tv.setVisibility(View.GONE);
        progressBar_usa.setVisibility(View.GONE);
        // The fragment registers itself as its own listener so the adapter's anonymous subclass
        // and the ad callbacks can pass it to the helperClass dialogs.
        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_usa = view.findViewById(R.id.usa_recyclerView);

        // The column count follows the orientation at creation time: 3 in portrait and 5
        // otherwise; onConfigurationChanged repeats the same rule for later rotations.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        }
        else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }


        recyclerView_usa.setLayoutManager(layoutManager);
        usaChannelAdapter = new MainActivityChannelAdapter(getActivity(), usaModel) {

            // Uses the stored "player" preference only when "isPlayerSet" is true. Otherwise it
            // asks the user, and the answer comes back through onJustOnceClicked or
            // onAlwaysClicked, which rely on mPosition set here.
            @Override
            public void logoclick(int position) {
                mPosition = position;

                if(MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                }
                else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }
            @Override
            public void logoLongClick(int position) {
                // Only the id is copied into the favourite model; the "usa" tag and the position
                // go to the confirmation dialog along with it.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(usaModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "usa");
            }
        };
        recyclerView_usa.setAdapter(usaChannelAdapter);

        // On the first view the list is always filled. On a later view it is refilled only when
        // empty, for example after onDetach cleared it, because calling showData on a non-empty
        // list would append every match a second time.
        if(firstTime) {
            firstTime = false;
            showData();
        }
        else {
            if(usaModel.size() <= 0) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_usa.setLayoutManager(layoutManager);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_usa.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_usa, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites the shared static ctx, which every Toast, dialog and startActivity call in
        // this class uses.
        ctx = context;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Empties the list on detach so the next onViewCreated sees size 0 and rebuilds it from
        // MainActivity's current data; the adapter is notified so it does not hold stale
        // positions.
        if(usaChannelAdapter != null) {
            usaModel.clear();
            usaChannelAdapter.notifyDataSetChanged();
        }
    }

    //Get USA TV Data
    public void showData() {
        if(MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("usa")) {
                    usaModel.add(model);
                    usaChannelAdapter.notifyDataSetChanged();
                }
            }

            if(usaModel.size() <= 0) {
                usa_msg_tv.setText("Coming Soon.");
                usa_msg_tv.setVisibility(View.VISIBLE);
            }
        }
        else {
            usa_msg_tv.setText("Coming Soon.");
            usa_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so it can be reached without a fragment instance; a result of 1 shows the success
     * toast and any other value shows the failure toast, using the static ctx.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The position indexes usaModel. A link stored as the text "null" counts as missing, since
     * matches("null") is true only for exactly that string. With link2 and link3 both missing,
     * link1 is played directly, or "No Link available!" is shown if it is missing too. Otherwise
     * all three links go to the link dialog, whose choice returns through onLinkSelected. Nothing
     * runs without a connection.
     */
    public void playChannel(int position, String player) {

        if (DetectConnection.checkInternetConnection(ctx)) {

            if(usaModel.get(position).getLink2().matches("null") && usaModel.get(position).getLink3().matches("null")) {
                if(!usaModel.get(position).getLink1().matches("null")) {
                    // Ad alternation: when the flag is true, an ad from the first library is shown
                    // and the flag is cleared. When the flag is false and MainActivity.loadedAd
                    // exists, the flag is set and the preloaded ad from the second library is
                    // used. When the flag is false and no ad is loaded, playback starts at once
                    // and the flag stays false.
                    if(MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player, usaModel.get(position).getLink1());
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
                                // Without this call a failed ad would leave the tap with no
                                // effect, because no other path starts playback once the ad branch
                                // is taken.
                                selectPlayer(player, usaModel.get(position).getLink1());
                            }
                        });
                        MainActivity.AD_INTERSTITIAL = false;
                    } else if(MainActivity.loadedAd != null) {
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        // Falls back to playing directly when the dialog reports that it is not
                        // ready, so a preloaded ad that cannot be shown does not block playback.
                        if(interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    //Load the next ad
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, usaModel.get(position).getLink1());
                                }
                            });
                        }
                        else {
                            selectPlayer(player, usaModel.get(position).getLink1());
                        }
                    } else {
                        selectPlayer(player, usaModel.get(position).getLink1());
                    }
                }
                else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }

            }
            else {
                // Same alternation as the single-link branch, but each exit opens the link dialog
                // instead of a player, so the user picks among link1, link2 and link3 after the
                // ad.
                if(MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, usaModel.get(position).getLink1(), usaModel.get(position).getLink2(),usaModel.get(position).getLink3(), selectionListener);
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
                            // A failed ad still opens the link dialog, so a channel with several
                            // links stays playable when no ad can be shown.
                            System.out.println("adNotDisplayed");
                            helperClass.showLinkDialog(ctx, usaModel.get(position).getLink1(), usaModel.get(position).getLink2(), usaModel.get(position).getLink3(), selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                }
                else if(MainActivity.loadedAd != null) {
                    MainActivity.AD_INTERSTITIAL = true;
                    AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                    if(interstitialAd.isAdReadyToDisplay()) {
                        interstitialAd.showAndRender(MainActivity.loadedAd);
                        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {

                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                //Load the next ad
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(ctx, usaModel.get(position).getLink1(), usaModel.get(position).getLink2(),usaModel.get(position).getLink3(), selectionListener);
                            }
                        });

                    }
                    else {
                        helperClass.showLinkDialog(ctx, usaModel.get(position).getLink1(), usaModel.get(position).getLink2(),usaModel.get(position).getLink3(), selectionListener);
                    }
                }
                else {
                    helperClass.showLinkDialog(ctx, usaModel.get(position).getLink1(), usaModel.get(position).getLink2(),usaModel.get(position).getLink3(), selectionListener);
                }
            }
        }
        else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches chanelLink in the player named by selectedPlayer, which must be non-null because a
     * switch on a null String throws NullPointerException. A key not listed in the cases does
     * nothing. Only "android" passes the raw link straight to the in-app player; every other case
     * first checks that the app is installed, then resolves the link asynchronously with
     * helperClass.getLink and launches the app from its callback.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "android":
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                // VideoPlayerActivity reads the link under the extra key "Channel Link", so that
                // string must stay identical on both sides.
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;
            case "mx":
                // Either of the two packages is accepted, and the first one is preferred when both
                // are installed; the else-if below runs only when the first package is absent.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                // The resolved link from the callback is used here, not the
                                // chanelLink passed in, and it is sent with the HLS MIME type plus
                                // an explicit package and class.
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
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                 Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                 Uri videoUri = Uri.parse(channelLink);
                                 mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                 mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                 // Unlike the branch above, this package's screen class name does
                                 // not repeat the package suffix before ActivityScreen.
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
                else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }
                break;
            case "vlc":
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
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
                }
                else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
                }
                break;
            case "bup":
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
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
                }
                else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");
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
                }
                else {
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
                            // Unlike the other cases, a failure to resolve the link here reports
                            // an unsupported link format instead of the generic retry message.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                break;
        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition, player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);
    }

    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected, link);
    }
}
