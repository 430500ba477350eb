/*
 * Shows a grid of channels whose category contains "religious", filtered from the shared
 * `MainActivity.allChannelArrayListfull`, and plays the one the user taps. A tap either uses the
 * player key saved in `MainActivity.preferences` or opens a player-choice dialog, whose answer
 * comes back through `onJustOnceClicked` or `onAlwaysClicked`. `playChannel` then checks the
 * connection and may show an interstitial, alternating between the StartApp and AppLovin SDKs
 * through the static `MainActivity.AD_INTERSTITIAL` flag. After that it either opens a link-choice
 * dialog, whose pick arrives in `onLinkSelected`, or passes link1 straight to `selectPlayer`,
 * which launches the chosen player. Dialog callbacks carry no position and `onLinkSelected`
 * carries no player, so `mPosition` and `playerSelected` must be set before those dialogs are
 * answered.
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
 * Implements both dialog listener interfaces so the dialogs opened through `helperClass` can
 * report the chosen player and the chosen link back to this fragment.
 */
public class ReligiousFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    /**
     * Adapter bound to `religiousModel` by reference, so it only shows changes once it is
     * notified.
     */
    MainActivityChannelAdapter religiousChannelAdapter;

    /**
     * Static, so every instance shares it and the static `onAdded` can use it. It is set in
     * `onAttach` and used for every dialog, toast, install check and activity launch below.
     */
    static Context ctx;
    View v;
    LinksDialogSelectionListener selectionListener;
    /**
     * Player key remembered so that `onLinkSelected`, which receives only a link, knows which
     * `selectPlayer` case to run.
     */
    String playerSelected;
    DialogueActionListener dialogueActionListener;
    /**
     * Adapter position of the last tapped logo; `onJustOnceClicked` and `onAlwaysClicked` read it
     * because the player dialog does not pass a position back.
     */
    private int mPosition;
    FavouriteChannelModel fmodel;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView_religious;
    /**
     * Filtered list backing the adapter: `showData` appends to it, and `onDetach` empties it.
     */
    List<AllChannelModel> religiousModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();

    TextView religious_msg_tv;
    ProgressBar progressBar_religious;
    /**
     * `showData` appends without clearing, so this flag plus the empty-list check below keeps a
     * recreated view from adding the same channels twice.
     */
    boolean firstTime = true;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_religious = view.findViewById(R.id.progressBar_religious);
        religious_msg_tv = view.findViewById(R.id.religious_msg_tv);
        religious_msg_tv.setVisibility(View.GONE);
        progressBar_religious.setVisibility(View.GONE);
        dialogueActionListener = ReligiousFragment.this;
        selectionListener = ReligiousFragment.this;
        recyclerView_religious = view.findViewById(R.id.religious_recyclerView);
        // Column count is 3 in portrait and 5 otherwise, matching the values
        // `onConfigurationChanged` uses.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_religious.setLayoutManager(layoutManager);
        religiousChannelAdapter = new MainActivityChannelAdapter(getActivity(), religiousModel) {
            @Override
            public void logoclick(int position) {


                // Stored before either branch so the dialog callbacks can later play the same
                // position.
                mPosition = position;

                // `isPlayerSet` is written only by `onAlwaysClicked`. Once it is true, the saved
                // player string is used directly and the choice dialog is skipped. Otherwise the
                // dialog answers through `dialogueActionListener`, which is this fragment.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }


            }

            @Override
            public void logoLongClick(int position) {
                // The favourite record carries only the channel id; the confirmation dialog also
                // gets the position and the "religious" tag.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(religiousModel.get(position).getId());

                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "religious");
            }
        };
        recyclerView_religious.setAdapter(religiousChannelAdapter);


        // Example: the first view creation loads the list. If the view is rebuilt while the list
        // is still filled, nothing reloads. If `onDetach` emptied the list, `showData` runs again.
        if (firstTime) {
            firstTime = false;
            showData();
        } else if (religiousModel.size() <= 0) {
            showData();
        }


    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait gets 3 columns and landscape 5; any other orientation value leaves the current
        // layout manager in place.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_religious.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_religious.setLayoutManager(layoutManager);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_religious, container, false);
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The attaching context becomes the shared static `ctx` used throughout this class.
        ctx = context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing here lets a later attach refill the list through `showData`. The null check
        // skips the clear when no view was ever created.
        if (religiousChannelAdapter != null) {
            religiousModel.clear();
            religiousChannelAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Keeps channels whose lower-cased category contains "religious", so a category such as
     * "Religious TV" matches. It must run after `onViewCreated` has created the adapter and
     * message view. It appends to the existing list and notifies after each match. A null source
     * list, or no matches, shows "Coming Soon." instead.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("religious")) {

                    religiousModel.add(model);
                    religiousChannelAdapter.notifyDataSetChanged();

                }
            }
            if (religiousModel.size() <= 0) {
                religious_msg_tv.setText("Coming Soon.");
                religious_msg_tv.setVisibility(View.VISIBLE);
            }
        } else {
            religious_msg_tv.setText("Coming Soon.");
            religious_msg_tv.setVisibility(View.VISIBLE);
        }


    }


    /**
     * A `result` of 1 shows the success toast; any other value shows the failure toast. It uses
     * the static `ctx`, so it reports through whichever context attached last.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * Offline, it shows only a toast. Online, it chooses between a link dialog and a direct play,
     * and may show an interstitial first. Every path that continues to the dialog or player reads
     * the channel again from `religiousModel` at `position`.
     */
    public void playChannel(final int position, final String player) {

        if (DetectConnection.checkInternetConnection(ctx)) {

            // Missing links are stored as the literal text "null"
            if (!religiousModel.get(position).getLink2().matches("null") || !religiousModel.get(position).getLink3().matches("null")) {
                // Takes this branch when link2 or link3 is anything other than "null". Example of
                // the alternation: with the flag true, a StartApp ad is shown and the flag becomes
                // false. On the next tap, if an AppLovin ad is loaded, the flag becomes true
                // again. If `loadedAd` is null, the flag stays false and no ad is shown.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    // The link dialog opens only from `adHidden` or `adNotDisplayed`, so it
                    // appears after the ad closes or fails; the other two callbacks only log.
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(ctx, religiousModel.get(position).getLink1(), religiousModel.get(position).getLink2(), religiousModel.get(position).getLink3(), selectionListener);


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
                            helperClass.showLinkDialog(ctx, religiousModel.get(position).getLink1(), religiousModel.get(position).getLink2(), religiousModel.get(position).getLink3(), selectionListener);
                        }

                    });
                    // Cleared right after the request instead of in a callback, so the next tap
                    // takes the AppLovin branch even if this ad was never displayed.
                    MainActivity.AD_INTERSTITIAL = false;
                } else {
                    if (MainActivity.loadedAd != null) {

                        {
                            // Set before the readiness check, so even when no ad is shown here,
                            // the next tap goes back to StartApp.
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


                                        // `MainActivity.loadAdd` is called once the ad closes,
                                        // before the link dialog opens.
                                        MainActivity.loadAdd(ctx);


                                        helperClass.showLinkDialog(ctx, religiousModel.get(position).getLink1(), religiousModel.get(position).getLink2(), religiousModel.get(position).getLink3(), selectionListener);
                                    }


                                });
                            } else {
                                // AppLovin is not ready, so the link dialog opens immediately
                                // without an ad.
                                helperClass.showLinkDialog(ctx, religiousModel.get(position).getLink1(), religiousModel.get(position).getLink2(), religiousModel.get(position).getLink3(), selectionListener);
                            }


                        }


                    } else {
                        helperClass.showLinkDialog(ctx, religiousModel.get(position).getLink1(), religiousModel.get(position).getLink2(), religiousModel.get(position).getLink3(), selectionListener);


                    }
                }


            } else {
                // Reached only when link2 and link3 are both "null". Link1 goes straight to the
                // player, with the same ad alternation as above; if link1 is also "null", only a
                // toast is shown.
                if (!religiousModel.get(position).getLink1().matches("null")) {

                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // The player opens only after the ad is hidden or fails to
                                // display.
                                selectPlayer(player, religiousModel.get(position).getLink1());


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
                                selectPlayer(player, religiousModel.get(position).getLink1());
                            }

                        });
                        // Cleared at request time, so the next tap switches to the AppLovin
                        // branch.
                        MainActivity.AD_INTERSTITIAL = false;
                    } else {

                        if (MainActivity.loadedAd != null) {


                            {
                                // Flips back to true before the readiness check, as in the
                                // link-dialog branch above.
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
                                            // After `MainActivity.loadAdd`, link1 is played once
                                            // the AppLovin ad closes.
                                            selectPlayer(player, religiousModel.get(position).getLink1());


                                        }
                                    });
                                } else {
                                    selectPlayer(player, religiousModel.get(position).getLink1());
                                }

                            }


                        } else {
                            // No AppLovin ad is loaded, so there is no interstitial and the flag
                            // stays unchanged.
                            selectPlayer(player, religiousModel.get(position).getLink1());


                        }
                    }

                } else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }


            }

        } else {
            // No play attempt is made, but `mPosition` and `playerSelected` keep their values.
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * The player key comes from preferences or the choice dialog. "android" plays the raw link
     * in-app. Every other case first checks that the target package is installed, otherwise
     * showing a not-installed dialog. It then passes the link to `helperClass.getLink` and
     * launches from `onLinkGenerated`, or shows a toast from `onErrorOccurred`. A key that matches
     * no case does nothing.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "android":
                // The in-app player receives the stored link unchanged under the "Channel Link"
                // extra, without going through `getLink`.
                Intent intent = new Intent(ctx, VideoPlayerActivity.class);
                intent.putExtra("Channel Link", chanelLink);
                ctx.startActivity(intent);
                break;
            case "mx":

                // Two package variants are accepted. When both are installed, the first check
                // wins, so the ".ad" package is used.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {

                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {

                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                final Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(channelLink);
                                // The HLS MIME type and the explicit activity class name target
                                // that package's screen directly.
                                mxIntent.setDataAndType(uri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.ad");
                                mxIntent.setClassName("com.mxtech.videoplayer.ad",

                                        "com.mxtech.videoplayer.ad."
                                                + "ActivityScreen");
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
                                final Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(uri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                // The ".pro" variant uses a different class path from the ".ad"
                                // variant.
                                mxIntent.setClassName("com.mxtech.videoplayer.pro",

                                        "com.mxtech.videoplayer."
                                                + "ActivityScreen");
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
                // Both the package and an explicit component are set, so no chooser appears.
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


                } else {

                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");


                }

                break;

            case "bup":
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {


                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            final Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(uri, "video/*");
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
                            final Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(channelLink);
                            localcastIntent.setDataAndType(uri, "video/*");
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
                // Same as the pattern above, except that a `getLink` failure reports an
                // unsupported link format instead of a generic error.
                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {

                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            final Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(channelLink);
                            xyzIntent.setDataAndType(uri, "video/*");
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
        }
    }

    @Override
    public void onJustOnceClicked(String player) {
        // Plays once with this player; nothing is saved, so the next logo tap opens the dialog
        // again.
        playerSelected = player;
        playChannel(mPosition, player);

    }

    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        // Persists the choice. `commit` writes synchronously, so the very next `logoclick` finds
        // `isPlayerSet` true and skips the dialog.
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);
    }

    @Override
    public void onLinkSelected(String link) {
        // `playerSelected` was set by `logoclick` or by one of the dialog callbacks before the
        // link dialog could open.
        selectPlayer(playerSelected, link);
    }
}
