/*
 * Shows, in a grid, the channels whose category contains french, and plays a tapped channel in the
 * built-in player or an external player app. onViewCreated builds the grid and fills it from
 * MainActivity's full channel list through showData. A tap goes to playChannel, which may first
 * show an interstitial ad and then either plays the only link or opens a link-choice dialog. The
 * player choice comes back through the DialogueActionListener callbacks and the link choice
 * through the LinksDialogSelectionListener callback, and these rely on mPosition and
 * playerSelected having been set by the tap. selectPlayer turns a player key and a link into the
 * Intent that starts playback.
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
 * Acts as its own listener for the player-choice and link-choice dialogs, so their answers come
 * back to this fragment's state.
 */
public class FrenchFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {


    /**
     * Channels shown in the grid; the adapter is built on this same list, so changes appear after
     * notifyDataSetChanged. Only showData adds to it and only onDetach empties it.
     */
    List<AllChannelModel> frenchModel = new ArrayList<>();
    /**
     * Static so that the static onAdded can show toasts; set in onAttach and used as the Context
     * for dialogs, player launches and ad creation.
     */
    static Context ctx;
    RecyclerView recyclerView_french;
    GridLayoutManager layoutManager;
    MainActivityChannelAdapter frenchChannelAdapter;
    ProgressBar progressBar_french;
    TextView french_msg_tv;
    /**
     * Index of the last tapped tile, kept so the player dialog's callbacks can play that same
     * channel once the user has chosen a player.
     */
    private int mPosition;
    View v;
    FavouriteChannelModel fmodel;
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Both listener fields are set to this fragment in onViewCreated, so code inside anonymous
     * classes can pass the fragment to helper dialogs.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;


    /**
     * Needed because showData appends without clearing: calling it again for the same instance
     * would list every channel twice.
     */
    boolean firstTime = true;
    /**
     * Player key from preferences or from the dialog. onLinkSelected passes it to selectPlayer, so
     * it must be set before the link dialog opens.
     */
    String playerSelected;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_french = view.findViewById(R.id.progressBar_french);
        french_msg_tv = view.findViewById(R.id.french_msg_tv);
        // Both views start hidden; showData shows the message only when there is nothing to list.
        french_msg_tv.setVisibility(View.GONE);
        progressBar_french.setVisibility(View.GONE);

        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_french = view.findViewById(R.id.french_recyclerView);

        // Three columns in portrait and five otherwise, the same counts that
        // onConfigurationChanged applies.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }

        recyclerView_french.setLayoutManager(layoutManager);

        frenchChannelAdapter = new MainActivityChannelAdapter(getActivity(), frenchModel) {
            @Override
            public void logoclick(int position) {

                mPosition = position;
                // With a saved player the channel plays at once. Otherwise the dialog answers
                // through onJustOnceClicked or onAlwaysClicked, which read the mPosition stored
                // just above.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }

            }

            @Override
            public void logoLongClick(int position) {
                // Only the channel id goes into the favourite model; the confirmation dialog
                // receives it together with the tile position and the category tag.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(frenchModel.get(position).getId());

                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "french");
            }

        };
        recyclerView_french.setAdapter(frenchChannelAdapter);
        // The first view creation always loads. Later recreations load only if onDetach has
        // emptied the list, so rows are never doubled.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (frenchModel.size() <= 0) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_french.setLayoutManager(layoutManager);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_french.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_french, container, false);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept in the static field so that onAdded and the ad and player callbacks have a Context.
        ctx = context;


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Emptying the list lets showData refill it on the next view creation. The null check
        // skips this when no view was ever built.
        if (frenchChannelAdapter != null) {
            frenchModel.clear();
            frenchChannelAdapter.notifyDataSetChanged();
        }

    }

    public void showData() {

        // A null full list is reported as No Internet. A non-null list is scanned even when it is
        // empty, and finding no match shows Coming Soon.
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull
            ) {
                // Case-insensitive substring test: a category of "Canal French" lowercases to
                // "canal french" and matches, while "Francais" does not.
                if (model.getCategory().toLowerCase().contains("french")) {

                    frenchModel.add(model);


                    // The adapter is refreshed after each match, so rows appear as they are added.
                    frenchChannelAdapter.notifyDataSetChanged();
                }

            }

            if (frenchModel.size() <= 0) {
                french_msg_tv.setText("Coming Soon.");
                french_msg_tv.setVisibility(View.VISIBLE);
            }

        } else {
            french_msg_tv.setText("No Internet.");
            french_msg_tv.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Result code 1 means the channel was added; any other value shows the failure toast. Uses the
     * static ctx, so it only works after onAttach has run once.
     */
    public static void onAdded(int result, int position) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks the connection, optionally shows an interstitial, then plays. Playback starts only
     * inside the ad callbacks or in the branches where no ad is shown, so the channel starts after
     * the ad.
     */
    public void playChannel(int position, String player) {


        if (DetectConnection.checkInternetConnection(ctx)) {

            // A link whose text is exactly null counts as missing. If only link1 is present it
            // plays directly; if link2 or link3 exists the user picks a link in a dialog instead.
            if (frenchModel.get(position).getLink2().matches("null") && frenchModel.get(position).getLink3().matches("null")) {
                if (!frenchModel.get(position).getLink1().matches("null")) {

                    // MainActivity.AD_INTERSTITIAL alternates the ad source: with the flag true,
                    // tap 1 shows StartAppAd and clears it; tap 2 takes the else branch and sets
                    // it again if an AppLovin ad is loaded; tap 3 shows StartAppAd again.
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player, frenchModel.get(position).getLink1());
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
                                selectPlayer(player, frenchModel.get(position).getLink1());
                            }
                        });
                        MainActivity.AD_INTERSTITIAL = false;
                    } else {


                        // With no loaded AppLovin ad the flag stays false, so the next tap tries
                        // this branch again and no ad is shown before playback.
                        if (MainActivity.loadedAd != null) {
                            MainActivity.AD_INTERSTITIAL = true;
                            AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                            // check if ad is ready to display
                            if (interstitialAd.isAdReadyToDisplay()) {
                                // When the ad closes, adHidden first asks MainActivity.loadAdd for
                                // the next ad, so loadedAd can be filled for a later tap, and then
                                // plays the channel.
                                interstitialAd.showAndRender(MainActivity.loadedAd);


                                interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                    @Override
                                    public void adDisplayed(AppLovinAd ad) {

                                    }

                                    @Override
                                    public void adHidden(AppLovinAd ad) {

                                        MainActivity.loadAdd(ctx);

                                        selectPlayer(player, frenchModel.get(position).getLink1());
                                    }
                                });

                            } else {

                                // The ad object exists but is not ready, so the channel plays
                                // without an ad.
                                selectPlayer(player, frenchModel.get(position).getLink1());

                            }


                        } else {

                            selectPlayer(player, frenchModel.get(position).getLink1());

                        }


                    }

                } else {
                    // All three links are missing, so nothing can be played.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            } else {

                // Same ad alternation as the single-link path. Here each outcome opens the link
                // dialog, whose choice arrives in onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, frenchModel.get(position).getLink1(), frenchModel.get(position).getLink2(), frenchModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, frenchModel.get(position).getLink1(), frenchModel.get(position).getLink2(), frenchModel.get(position).getLink3(), selectionListener);
                        }
                    });
                    MainActivity.AD_INTERSTITIAL = false;
                } else {


                    if (MainActivity.loadedAd != null) {
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                        // check if ad is ready to display
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);


                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd ad) {

                                }

                                @Override
                                public void adHidden(AppLovinAd ad) {

                                    MainActivity.loadAdd(ctx);
                                    helperClass.showLinkDialog(ctx, frenchModel.get(position).getLink1(), frenchModel.get(position).getLink2(), frenchModel.get(position).getLink3(), selectionListener);
                                }
                            });

                        } else {


                            helperClass.showLinkDialog(ctx, frenchModel.get(position).getLink1(), frenchModel.get(position).getLink2(), frenchModel.get(position).getLink3(), selectionListener);


                        }


                    } else {


                        helperClass.showLinkDialog(ctx, frenchModel.get(position).getLink1(), frenchModel.get(position).getLink2(), frenchModel.get(position).getLink3(), selectionListener);


                    }


                }


            }


        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps a player key to a launch. The built-in player receives the stored link as it is. Each
     * external player is first checked for installation, then the link is resolved asynchronously
     * by helperClass.getLink, and the Intent starts only in onLinkGenerated.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {

            case "android":
                // The built-in player gets the unresolved link under the extra key Channel Link.
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;

            case "mx":
                // Either of the two packages is accepted. If both are installed, the
                // com.mxtech.videoplayer.ad package is used.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                // Launched with the HLS playlist MIME type and an explicit
                                // activity class in that package.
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
                                // This package's activity class name differs from the one used for
                                // the other package.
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
                            // Explicit component plus startActivityForResult with request code
                            // 121. The cast requires ctx to be an Activity, which holds when the
                            // fragment is attached to an activity.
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
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            // Only the package is fixed, so that app chooses which of its
                            // activities handles the generic video MIME type.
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
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri videoUri = Uri.parse(channelLink);
                            // Same launch pattern as the bup case: generic video MIME type and a
                            // package without a class.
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
                            // This player's failure message blames the link format instead of the
                            // generic retry text.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                // A key matching no case, including one saved from an unknown choice, does nothing
                // and shows no message.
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
