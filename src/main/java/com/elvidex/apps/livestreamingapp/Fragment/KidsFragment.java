/*
 * Shows channels whose category contains "kids" in a grid and starts playback of a tapped channel.
 * showData filters the activity-wide channel list into kidsModel, which backs the adapter. A tap
 * goes through logoclick to the stored player or a player-choice dialog. playChannel then shows an
 * interstitial ad when one is due and passes the link, or a link-choice dialog, on to
 * selectPlayer, which opens the in-app player or an installed external app. The dialogs answer
 * through this fragment's two listener interfaces, so mPosition and playerSelected must be set
 * before those callbacks arrive.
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
 * Acts as its own DialogueActionListener and LinksDialogSelectionListener, so the helper dialogs
 * report the chosen player or link straight back to onJustOnceClicked, onAlwaysClicked and
 * onLinkSelected.
 */
public class KidsFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {
    /**
     * Built fresh on each long press and given only the channel id before it goes to the
     * confirmation dialog.
     */
    FavouriteChannelModel fmodel;
    /**
     * Both listener fields are set to this fragment in onViewCreated, so the anonymous adapter and
     * ad listeners, where this means the inner object, can hand the fragment to the dialogs.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    RecyclerView recyclerView_kids;
    ProgressBar progressBar_kids;
    MainActivityChannelAdapter kidsChannelAdapter;
    GridLayoutManager layoutManager;
    /**
     * Static and set in onAttach so the static onAdded can show toasts; it must be an Activity for
     * the VLC branch of selectPlayer, which casts it.
     */
    static Context ctx;
    /**
     * This list is declared but never read or written.
     */
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Filtered channels backing the adapter; it lives on the fragment rather than the view, so it
     * survives view recreation and is emptied only in onDetach.
     */
    List<AllChannelModel> kidsModel = new ArrayList<>();
    View rootView;
    /**
     * Position of the last tapped tile, read later by the player-choice callbacks, which receive
     * only the player key.
     */
    private int mPosition;
    /**
     * Player key that onLinkSelected hands to selectPlayer; it is set from preferences or from a
     * dialog callback before any link dialog can open.
     */
    String playerSelected;
    TextView kids_msg_tv;
    /**
     * Makes the first onViewCreated load data unconditionally; later view creations reload only
     * when kidsModel is empty.
     */
    boolean firstTime = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_kids = view.findViewById(R.id.progressBar_kids);
        kids_msg_tv = view.findViewById(R.id.kids_msg_tv);
        // Message and spinner start hidden; showData reveals the message only when no channel
        // matched.
        kids_msg_tv.setVisibility(View.GONE);
        progressBar_kids.setVisibility(View.GONE);
        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_kids = view.findViewById(R.id.kids_recyclerView);
        //Grid LayoutManager
        if (this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // Three columns in portrait and five in any other orientation; onConfigurationChanged
            // applies the same counts when the orientation changes while the fragment runs.
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }

        recyclerView_kids.setLayoutManager(layoutManager);
        kidsChannelAdapter = new MainActivityChannelAdapter(getActivity(), kidsModel) {
            @Override
            public void logoclick(int position) {
                // Stored because a player-choice dialog answers later through onJustOnceClicked or
                // onAlwaysClicked, which need this position to play the right channel.
                mPosition = position;
                // A player saved through onAlwaysClicked skips the dialog; otherwise the dialog's
                // answer resumes playback through this fragment's listener methods.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the id of the long-pressed channel is copied; the "kids" tag and true flag
                // go to the confirmation dialog along with the position.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(kidsModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "kids");
            }
        };
        recyclerView_kids.setAdapter(kidsChannelAdapter);
        // First creation loads; a later view creation with the list still full reuses it, avoiding
        // duplicate entries. After onDetach cleared the list, size 0 triggers a reload.
        if (firstTime) {
            firstTime = false;
            showData();
        } else if (kidsModel.size() <= 0) {
            showData();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Swaps in a new layout manager matching the new orientation; an undefined orientation
        // keeps the current one.
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_kids.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_kids.setLayoutManager(layoutManager);
        }
    }

    public KidsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_kids, container, false);
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Refreshes the static context on every attach, so it always points at the most recent
        // host.
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing on detach means the next attach finds kidsModel empty and showData refills it
        // instead of appending to old entries.
        if (kidsChannelAdapter != null) {
            kidsModel.clear();
            kidsChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends matches to kidsModel without clearing it first, so callers rely on onViewCreated
     * only calling it while the list is empty or on first creation.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // Case-insensitive substring match, so a category such as "Kids & Family" becomes
                // "kids & family" and is included.
                if (model.getCategory().toLowerCase().contains("kids")) {
                    kidsModel.add(model);
                    // The adapter is told about each addition as it happens, one refresh per
                    // matching channel.
                    kidsChannelAdapter.notifyDataSetChanged();
                }
            }
            // Shows the "Coming Soon." message when the shared list held no kids channels at all.
            if (kidsModel.size() <= 0) {
                kids_msg_tv.setText("Coming Soon.");
                kids_msg_tv.setVisibility(View.VISIBLE);
            }


        } else {
            kids_msg_tv.setText("Coming Soon.");
            kids_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A resultCode of 1 means the channel was added; every other code shows the failure toast. It
     * uses the static ctx, so it works without a fragment instance.
     */
    public static void onAdded(int resultCode, int position) {
        if (resultCode == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void playChannel(final int position, final String player) {
        // With no connection, no ad is shown and no link is opened; only a toast appears.
        if (DetectConnection.checkInternetConnection(ctx)) {
            // matches("null") is an exact match against the text null. With link2 and link3 both
            // "null", the channel has at most one link and skips the link dialog; for example a
            // URL in link1 goes straight to selectPlayer.
            if (kidsModel.get(position).getLink2().matches("null") && kidsModel.get(position).getLink3().matches("null")) {
                if (!kidsModel.get(position).getLink1().matches("null")) {
                    // Ads alternate: when the flag is true a StartApp ad runs and the flag turns
                    // false; on the next tap, if an AppLovin ad is loaded, the flag turns true
                    // again and that ad is tried. With no loaded AppLovin ad, playback starts at
                    // once.
                    if (MainActivity.AD_INTERSTITIAL) {// Start Io InterstitialAds
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        // Both adHidden and adNotDisplayed continue to the player, so playback
                        // follows whether or not the ad appears; the other two callbacks only log.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player, kidsModel.get(position).getLink1());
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
                                selectPlayer(player, kidsModel.get(position).getLink1());
                            }
                        });
                        // Flipped right after requesting the ad, not in a callback, so the next
                        // tap takes the AppLovin branch even while this ad is still showing.
                        MainActivity.AD_INTERSTITIAL = false;
                    } else if (MainActivity.loadedAd != null) {
                        // The flag is set before readiness is checked, so a not-ready AppLovin ad
                        // still hands the next turn back to StartApp.
                        MainActivity.AD_INTERSTITIAL = true;// Start LovinMedia Ads
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            // When the ad closes, a new ad is requested for the next turn and the
                            // channel then plays with the same player and link1.
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {
                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, kidsModel.get(position).getLink1());
                                }
                            });
                        } else {
                            selectPlayer(player, kidsModel.get(position).getLink1());
                        }

                    } else {
                        selectPlayer(player, kidsModel.get(position).getLink1());
                    }
                } else {
                    // Reached when all three links equal "null", so nothing can be played.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // With a second or third link present, the same ad rotation runs, and each path
                // ends in the link dialog with all three links; the pick comes back through
                // onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {// Start Io InterstitialAds
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, kidsModel.get(position).getLink1(), kidsModel.get(position).getLink2(), kidsModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, kidsModel.get(position).getLink1(), kidsModel.get(position).getLink2(), kidsModel.get(position).getLink3(), selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                } else if (MainActivity.loadedAd != null) {
                    MainActivity.AD_INTERSTITIAL = true;// Start LovinMedia Ads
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
                                helperClass.showLinkDialog(ctx, kidsModel.get(position).getLink1(), kidsModel.get(position).getLink2(), kidsModel.get(position).getLink3(), selectionListener);
                            }
                        });
                    } else {
                        helperClass.showLinkDialog(ctx, kidsModel.get(position).getLink1(), kidsModel.get(position).getLink2(), kidsModel.get(position).getLink3(), selectionListener);
                    }
                } else {
                    helperClass.showLinkDialog(ctx, kidsModel.get(position).getLink1(), kidsModel.get(position).getLink2(), kidsModel.get(position).getLink3(), selectionListener);
                }
            }
        } else {
            // Uses getActivity here while the other toasts in this method's callbacks use ctx.
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    public void selectPlayer(String selectedPlayer, String chanelLink) {
        // Keys match the values stored under "player"; any other non-null key launches nothing,
        // and a null key throws NullPointerException from the String switch.
        switch (selectedPlayer) {
            case "android":
                // The built-in player gets the raw link as the "Channel Link" extra, without going
                // through helperClass.getLink.
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;
            case "bup":
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    // External players are launched only from onLinkGenerated, with the link that
                    // callback receives rather than chanelLink itself; onErrorOccurred only shows
                    // a toast.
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
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");
                }

                break;
            case "mx":
                // Either package counts as installed; when both are, the first package is
                // preferred and the second is used only when the first is missing.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                // Package and activity class are set explicitly; the two variants
                                // use different activity class paths, as the next branch shows.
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
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            // The explicit component plus request code 121 is started through the
                            // Activity, so any result goes to the host Activity's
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

                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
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
                            // This player's error toast reports an unsupported link format instead
                            // of the generic retry message.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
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


        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        // A one-time choice is kept only in playerSelected for a later link dialog; nothing is
        // saved, so the next tap asks again.
        playerSelected = player;
        playChannel(mPosition, player);
    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // Saving isPlayerSet and player makes logoclick skip the dialog from now on; commit writes
        // synchronously before playback starts.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);
    }

    @Override
    public void onLinkSelected(String link) {
        // Uses the player chosen before the link dialog opened, since the dialog reports only the
        // link.
        selectPlayer(playerSelected, link);
    }
}
