/*
 * Shows the TV-show subset of the shared channel list as a grid and turns a tap on a tile into
 * playback in the chosen player. onViewCreated builds the grid and adapter, then showData copies
 * every entry of MainActivity.allChannelArrayListfull whose category contains "tvshows" into
 * tvshowsModel, the list the adapter displays. A tap either plays with the player saved in
 * MainActivity.preferences or opens the player dialog, whose callbacks lead to playChannel.
 * playChannel may first show an interstitial ad, then either opens the link chooser (answered by
 * onLinkSelected) or calls selectPlayer directly. mPosition and playerSelected carry the tapped
 * row and chosen player across these asynchronous callbacks, and the static ctx set in onAttach
 * serves them and the static onAdded.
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

public class TVShows extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    /**
     * Root view inflated in onCreateView and kept for the fragment's lifetime.
     */
    View v;
    RecyclerView recyclerView_tvshows;
    /**
     * The list the adapter shows; showData appends to it and onDetach empties it, so its size
     * tells onViewCreated whether a reload is needed.
     */
    List<AllChannelModel> tvshowsModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    MainActivityChannelAdapter tvshowsChannelAdapter;
    /**
     * Built fresh on each long press and carries only the channel id into the confirmation dialog.
     */
    FavouriteChannelModel fmodel;
    ProgressBar progressBar_tvshows;
    TextView tvshows_msg_tv;
    /**
     * Static so the static onAdded can show toasts; it holds whichever context was attached last,
     * shared by every instance of this class.
     */
    static Context ctx;
    /**
     * Instance field, true until the first onViewCreated; it survives view recreation while the
     * fragment instance is kept.
     */
    boolean firstTime = true;
    /**
     * Player key from the last tap or dialog answer; onLinkSelected reads it when the link chooser
     * returns, so it must be set before that dialog closes.
     */
    String playerSelected;
    /**
     * Both listeners point to this fragment; they are kept in fields so the anonymous adapter and
     * ad callbacks can hand the fragment to helperClass dialogs.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * Row index of the last tapped tile, used later when the player dialog answers through
     * onJustOnceClicked or onAlwaysClicked.
     */
    private int mPosition;
    GridLayoutManager layoutManager;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_tvshows = view.findViewById(R.id.progressBar_tvshows);
        tvshows_msg_tv = view.findViewById(R.id.tvshows_msg_tv);

        tvshows_msg_tv.setVisibility(View.GONE);

        progressBar_tvshows.setVisibility(View.GONE);
        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_tvshows = view.findViewById(R.id.tvshows_recyclerView);
        // Grid width is 3 columns in portrait and 5 otherwise; onConfigurationChanged repeats this
        // choice when the screen rotates without recreating the view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);

        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);

        }
        recyclerView_tvshows.setLayoutManager(layoutManager);
        // The adapter is subclassed inline so its tap hooks can reach this fragment's list,
        // position field and listeners.
        tvshowsChannelAdapter = new MainActivityChannelAdapter(getActivity(), tvshowsModel) {
            @Override
            public void logoclick(int position) {
                mPosition = position;
                // Keys "isPlayerSet" and "player" are the ones onAlwaysClicked writes; once saved,
                // taps skip the dialog and play at once.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));

                } else {
                    // With no saved player, the dialog's answer arrives later at onJustOnceClicked
                    // or onAlwaysClicked, which use mPosition stored above.
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // A long press asks to add the tile to favourites; the dialog gets the id, the row
                // position and the "tvshows" tag.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(tvshowsModel.get(position).getId());

                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "tvshows");
            }
        };
        recyclerView_tvshows.setAdapter(tvshowsChannelAdapter);
        // showData appends without clearing, so it runs on the first view creation and afterwards
        // only when the list is empty; after onDetach clears the list, the size check makes a
        // re-created view reload instead of duplicating rows.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (tvshowsModel.size() <= 0) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are handled; any other orientation value leaves the current
        // layout manager in place.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_tvshows.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_tvshows.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.v = inflater.inflate(R.layout.fragment_tvshows, container, false);
        return this.v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored statically so ad, dialog and network callbacks as well as onAdded can use it
        // after the triggering call returns.
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter exists only once onViewCreated has run; clearing the list here means the
        // next onViewCreated sees size 0 and reloads.
        if (tvshowsChannelAdapter != null) {
            tvshowsModel.clear();
            tvshowsChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters the shared channel list by lowercased category containing "tvshows": a category
     * "TVShows" or "Movies,TVShows" matches, "TV Shows" with a space does not. Entries are
     * appended to tvshowsModel, so callers must start from an empty list to avoid duplicates.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("tvshows")) {
                    tvshowsModel.add(model);
                    // The adapter is notified after each match so the grid shows entries as they
                    // are added.
                    tvshowsChannelAdapter.notifyDataSetChanged();
                }
            }
            // No matching entries leaves the grid empty, so the message view is shown instead; the
            // same text appears when the shared list is null.
            if (tvshowsModel.size() <= 0) {
                tvshows_msg_tv.setText("Coming Soon.");
                tvshows_msg_tv.setVisibility(View.VISIBLE);
            }
        } else {
            tvshows_msg_tv.setText("Coming Soon.");
            tvshows_msg_tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reports the outcome of adding a favourite: result 1 shows the success toast, any other value
     * shows the failure toast. It is static and uses the static ctx, so it needs no fragment
     * instance.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {

            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Requires a connection, then picks a path by the row's links: if link2 or link3 is set, a
     * dialog offers all three links; otherwise link1 plays directly with the given player; with
     * none, a toast is shown. Before either path an interstitial may run, alternating between the
     * StartAppAd branch and the AppLovin branch through MainActivity.AD_INTERSTITIAL.
     */
    public void playChannel(final int position, String player) {

        if (DetectConnection.checkInternetConnection(ctx)) {
            // A link equal to the text "null" counts as absent; the regex "null" has no special
            // characters, so matches is true only for exactly that string. For example link2
            // "null" with link3 a URL still opens the chooser.
            if (!tvshowsModel.get(position).getLink2().matches("null") || !tvshowsModel.get(position).getLink3().matches("null")) {
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    // The link dialog opens both in adHidden and in adNotDisplayed, so it appears
                    // whether or not the ad was shown; adDisplayed and adClicked only log.
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, tvshowsModel.get(position).getLink1(), tvshowsModel.get(position).getLink2(), tvshowsModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, tvshowsModel.get(position).getLink1(), tvshowsModel.get(position).getLink2(), tvshowsModel.get(position).getLink3(), selectionListener);

                        }
                    });
                    // The flag is cleared right after showAd is called, before the ad closes, so
                    // the next tap tries the AppLovin branch instead.
                    MainActivity.AD_INTERSTITIAL = false;
                } else if (MainActivity.loadedAd != null) {
                    // Set back to true even when the AppLovin ad turns out not ready, so the
                    // following tap returns to the StartAppAd branch.
                    MainActivity.AD_INTERSTITIAL = true;
                    AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                    // If the preloaded ad cannot be shown now, the link dialog opens at once
                    // instead of waiting on a listener.
                    if (interstitialAd.isAdReadyToDisplay()) {
                        interstitialAd.showAndRender(MainActivity.loadedAd);
                        // When the ad closes, MainActivity.loadAdd is called before continuing,
                        // and then the chooser opens for the same position.
                        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {

                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(ctx, tvshowsModel.get(position).getLink1(), tvshowsModel.get(position).getLink2(), tvshowsModel.get(position).getLink3(), selectionListener);
                            }
                        });
                    } else {
                        helperClass.showLinkDialog(ctx, tvshowsModel.get(position).getLink1(), tvshowsModel.get(position).getLink2(), tvshowsModel.get(position).getLink3(), selectionListener);
                    }
                } else {
                    helperClass.showLinkDialog(ctx, tvshowsModel.get(position).getLink1(), tvshowsModel.get(position).getLink2(), tvshowsModel.get(position).getLink3(), selectionListener);
                }

            } else {
                // Only link1 is left to check; a real value plays directly, skipping the chooser,
                // with the same alternating ad step in front.
                if (!tvshowsModel.get(position).getLink1().matches("null")) {
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // The player passed into playChannel is captured here, so the row
                                // plays in the player chosen for this tap even if playerSelected
                                // changes meanwhile.
                                selectPlayer(player, tvshowsModel.get(position).getLink1());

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
                                selectPlayer(player, tvshowsModel.get(position).getLink1());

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
                                    // Same pattern as the chooser branch: load the next ad on
                                    // close, then play link1 with the captured player.
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, tvshowsModel.get(position).getLink1());
                                }
                            });
                        } else {
                            selectPlayer(player, tvshowsModel.get(position).getLink1());
                        }
                    } else {
                        selectPlayer(player, tvshowsModel.get(position).getLink1());
                    }

                } else {
                    // All three links equal "null", so there is nothing to play.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a player key to a launch. "android" starts the in-app VideoPlayerActivity with the raw
     * link; each other key first checks that its package is installed, then helperClass.getLink
     * delivers a resolved link asynchronously and an ACTION_VIEW intent aimed at that package is
     * started. A key with no case does nothing; switching on a null String throws
     * NullPointerException.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "android": {
                // Only this case passes the link unresolved; the activity receives it under the
                // extra key "Channel Link".
                Intent intent = new Intent(ctx, VideoPlayerActivity.class);
                intent.putExtra("Channel Link", chanelLink);
                ctx.startActivity(intent);
                break;
            }
            case "vlc": {
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {

                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {

                            // channelLink here is the resolved link from getLink, not the
                            // chanelLink parameter.
                            Uri uri = Uri.parse(channelLink);
                            Intent vlc = new Intent(Intent.ACTION_VIEW);
                            vlc.setPackage("org.videolan.vlc");
                            // An explicit component names the exact activity, so no chooser
                            // appears.
                            vlc.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlc.setDataAndType(uri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlc, 121);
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
            }
            case "mx": {
                // Neither edition installed shows the not-installed dialog; when both are present
                // the first else-if wins, so the package ending in ".ad" is used over the ".pro"
                // one.
                if (!helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") && !helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                } else if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent mx = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(channelLink);
                            mx.setDataAndType(video, "application/x-mpegURL");
                            mx.setPackage("com.mxtech.videoplayer.ad");
                            mx.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
                            ctx.startActivity(mx);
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
                            Intent mx = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(channelLink);
                            mx.setDataAndType(video, "application/x-mpegURL");
                            mx.setPackage("com.mxtech.videoplayer.pro");
                            // The activity class for this edition sits under a different package
                            // path than the ".ad" edition's.
                            mx.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                            ctx.startActivity(mx);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();

                        }
                    });
                }
                break;
            }
            case "bup": {
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupnp = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(channelLink);
                            // Only the package is fixed here, so the system resolves which
                            // activity in that package handles the view intent.
                            bupnp.setDataAndType(video, "video/*");
                            bupnp.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(bupnp);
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
            }
            case "localcast": {
                if (helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent lcast = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(channelLink);
                            lcast.setDataAndType(video, "video/*");
                            lcast.setPackage("de.stefanpledl.localcast");
                            ctx.startActivity(lcast);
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
            }
            case "xyz": {
                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent xyz = new Intent(Intent.ACTION_VIEW);
                            Uri video = Uri.parse(channelLink);
                            xyz.setDataAndType(video, "video/*");
                            xyz.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyz);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // This case's error toast blames the link format rather than showing
                            // the generic retry message.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();

                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                break;
            }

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
