/*
 * Shows the channels whose category contains "iranian" in a grid and plays a tapped channel,
 * either in the app's own player activity or in an installed external player app. onViewCreated
 * builds the grid adapter. A tap uses the player saved in MainActivity.preferences, or opens a
 * player-choice dialog that calls back into onJustOnceClicked or onAlwaysClicked. playChannel
 * checks connectivity and may show an interstitial ad first. It then hands a single link straight
 * to selectPlayer, or opens a link-choice dialog whose onLinkSelected reaches selectPlayer. The
 * channel list, preferences, editor, loaded ad and the AD_INTERSTITIAL flag are shared statically
 * with MainActivity, while mPosition and playerSelected carry the tap across the asynchronous
 * dialogs.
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
 * Implements both dialog listener interfaces itself, so the player-choice and link-choice dialogs
 * report back to this fragment.
 */
public class IranianFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {
    View rootView;

    /**
     * Static so that the static onAdded can show toasts. It holds whichever context was attached
     * most recently, shared by every instance, and it is cast to Activity when the "vlc" case
     * starts its intent.
     */
    static Context ctx;
    RecyclerView recyclerView_iranian;
    MainActivityChannelAdapter iranianChannelAdapter;
    /**
     * Holds only the filtered channels and is passed to the adapter; every change to it is
     * followed by notifyDataSetChanged so the grid redraws.
     */
    List<AllChannelModel> iranianModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    FavouriteChannelModel fmodel;
    GridLayoutManager layoutManager;
    /**
     * Holds this fragment as a listener so the anonymous adapter below can pass it on; inside that
     * adapter, this would refer to the adapter instead.
     */
    DialogueActionListener dialogueActionListener;
    /**
     * Adapter position of the last tapped logo. The player-choice callbacks read it back, because
     * the dialog itself returns only the player key.
     */
    private int mPosition;
    ProgressBar progressBar_iranian;
    TextView iranian_msg_tv;
    /**
     * Key of the player in use ("android", "vlc", "mx", "xyz", "bup" or "localcast").
     * onLinkSelected reads it, so it must be set by a tap or a player choice before the link
     * dialog returns.
     */
    String playerSelected;
    LinksDialogSelectionListener selectionListener;

    /**
     * An instance field, so it is false again only when the same fragment instance recreates its
     * view, for example after returning from the back stack.
     */
    boolean firstTime = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_iranian, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_iranian = view.findViewById(R.id.progressBar_iranian);
        iranian_msg_tv = view.findViewById(R.id.iranian_msg_tv);
        iranian_msg_tv.setVisibility(View.GONE);
        // Both the message and the spinner start hidden; showData reveals the message only when no
        // channel matches.
        progressBar_iranian.setVisibility(View.GONE);

        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_iranian = view.findViewById(R.id.iranian_recyclerView);
        // Three columns in portrait and five otherwise; onConfigurationChanged applies the same
        // split later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_iranian.setLayoutManager(layoutManager);
        // An anonymous subclass supplies the tap and long-press handlers, so the adapter needs no
        // reference back to this fragment.
        iranianChannelAdapter = new MainActivityChannelAdapter(getActivity(), iranianModel) {
            @Override
            public void logoclick(int position) {
                mPosition = position;
                // "isPlayerSet" is written true only by onAlwaysClicked. Once set, taps skip the
                // dialog and play with the saved "player" key.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    // The dialog answers through onJustOnceClicked or onAlwaysClicked, which
                    // replay the tap using the mPosition stored above.
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the channel id is copied into the favourite model; the position and the
                // "iranian" tag are passed to the confirmation dialog unchanged.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(iranianModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "iranian");
            }
        };
        recyclerView_iranian.setAdapter(iranianChannelAdapter);

        // Loads the list on the first view creation. Later it reloads only if the list was
        // emptied, as onDetach does, so channels are not appended twice to a list that survived.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (iranianModel.size() <= 0) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A GridLayoutManager's column count is set when it is built here, so a new one is created
        // and installed. Orientations other than portrait or landscape leave the grid as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_iranian.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_iranian.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before any view exists, so every later toast, dialog and intent in this class
        // uses it.
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter exists only after onViewCreated, hence the check. Clearing the list lets the
        // next showData rebuild it without duplicates.
        if (iranianChannelAdapter != null) {
            iranianModel.clear();
            iranianChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters MainActivity.allChannelArrayListfull case-insensitively by substring. For example,
     * "Iranian News" and "IRANIAN" match but "Persian" does not, and each match is appended in
     * source order with a redraw after every add.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                if (model.getCategory().toLowerCase().contains("iranian")) {
                    iranianModel.add(model);
                    iranianChannelAdapter.notifyDataSetChanged();
                }
            }
            // When nothing matches, or the shared list is null, the same "Coming Soon." message is
            // shown instead of an empty grid.
            if (iranianModel.size() <= 0) {
                iranian_msg_tv.setText("Coming Soon.");
                iranian_msg_tv.setVisibility(View.VISIBLE);
            }

        } else {
            iranian_msg_tv.setText("Coming Soon.");
            iranian_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A result of exactly 1 shows the success toast; any other value, including 0 or -1, shows the
     * failure toast. The position argument is not used.
     */
    public static void onAdded(int result, int position) {
        if (result == 1) {
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void playChannel(int position, String player) {
        if (DetectConnection.checkInternetConnection(ctx)) {

            if (iranianModel.get(position).getLink2().matches("null") && iranianModel.get(position).getLink3().matches("null")) {

                if (!iranianModel.get(position).getLink1().matches("null")) {

                    // The flag chooses which ad network runs on this tap. With the flag true, the
                    // StartApp ad is shown and playback continues from either adHidden or
                    // adNotDisplayed, so the channel starts whether or not the ad appears.
                    if (MainActivity.AD_INTERSTITIAL) {

                        final StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(
                                new AdDisplayListener() {

                                    @Override

                                    public void adHidden(Ad ad) {
                                        System.out.println("adHidden");
                                        selectPlayer(player, iranianModel.get(position).getLink1());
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
                                        selectPlayer(player, iranianModel.get(position).getLink1());
                                    }

                                });
                        // Cleared as soon as the ad is requested, before its callbacks run, so the
                        // next tap tries the AppLovin branch.
                        MainActivity.AD_INTERSTITIAL = false;

                    } else  if (MainActivity.loadedAd != null) {
                        // Set back to true before showing, so the taps alternate between the two
                        // networks while an AppLovin ad is loaded. If MainActivity.loadedAd is
                        // null the flag stays false and no ad is shown.
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                        // If the dialog is not ready, the channel plays at once and the loaded ad
                        // is kept for a later tap.
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            // Playback waits for adHidden, which also calls MainActivity.loadAdd
                            // so another ad is ready for the next alternation.
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, iranianModel.get(position).getLink1());
                                }
                            });
                        } else {
                            selectPlayer(player, iranianModel.get(position).getLink1());
                        }
                    } else {
                        selectPlayer(player, iranianModel.get(position).getLink1());
                    }

                    // Returns here so a single-link channel never reaches the link-choice branch
                    // below.
                    return;
                } else {
                    // All three links equal "null", so there is nothing to play.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                    return;
                }

            } else {
                // Same ad alternation as above, but each path ends in the link-choice dialog,
                // which reports the chosen link to onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {
                    final StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(
                            new AdDisplayListener() {

                                @Override

                                public void adHidden(Ad ad) {
                                    System.out.println("adHidden");
                                    helperClass.showLinkDialog(ctx, iranianModel.get(position).getLink1(), iranianModel.get(position).getLink2(), iranianModel.get(position).getLink3(), selectionListener);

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
                                    helperClass.showLinkDialog(ctx, iranianModel.get(position).getLink1(), iranianModel.get(position).getLink2(), iranianModel.get(position).getLink3(), selectionListener);

                                }

                            });
                    // Cleared right away, as in the single-link branch, so the next tap uses the
                    // other network.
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
                                helperClass.showLinkDialog(ctx, iranianModel.get(position).getLink1(), iranianModel.get(position).getLink2(), iranianModel.get(position).getLink3(), selectionListener);
                            }
                        });
                    } else {
                        // Ad not ready, so the choice dialog opens immediately with all three
                        // links, including any that are "null".
                        helperClass.showLinkDialog(ctx, iranianModel.get(position).getLink1(), iranianModel.get(position).getLink2(), iranianModel.get(position).getLink3(), selectionListener);
                    }
                } else {
                    helperClass.showLinkDialog(ctx, iranianModel.get(position).getLink1(), iranianModel.get(position).getLink2(), iranianModel.get(position).getLink3(), selectionListener);
                }

            }


        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the player key to a launch. The "android" case starts VideoPlayerActivity with the raw
     * link under the extra "Channel Link". Every other case first checks that the app is
     * installed, then resolves the link through helperClass.getLink and launches in its callback.
     * An unrecognised key does nothing.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {
        switch (selectedPlayer) {
            case "android":
                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;

            case "vlc":

                // When the app is missing, a dialog is shown instead of resolving the link, so no
                // network request is made.
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri uri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            // An explicit component targets one activity inside the package rather
                            // than letting the system choose. The launch uses
                            // startActivityForResult with request code 121 on ctx, which therefore
                            // must be an Activity.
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


            case "mx":

                // Accepts either of the two package names. When both are installed, the ".ad"
                // package is used.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {

                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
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
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(videoUri, "application/x-mpegURL");
                                mxIntent.setPackage("com.mxtech.videoplayer.pro");
                                // The ".pro" package uses a different activity class path from the
                                // ".ad" one above, so the two cases cannot share a class name.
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
                            // Unlike the other cases, this failure message blames the link format
                            // rather than a general error.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                }
                break;
            case "bup":

                // Launched with only a package set, so the system resolves the activity inside
                // that app from the data and type.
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

    /**
     * Plays with the chosen player without saving it, so the next tap opens the dialog again.
     */
    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition, player);
    }

    /**
     * Saves the choice with commit, which writes synchronously, so "isPlayerSet" is already stored
     * when the next tap reads it. The channel then plays at mPosition.
     */
    @Override
    public void onAlwaysClicked(String player) {
        playerSelected = player;
        MainActivity.editor.putBoolean("isPlayerSet", true);
        MainActivity.editor.putString("player", player);
        MainActivity.editor.commit();
        playChannel(mPosition, player);
    }

    /**
     * The dialog returns only a link, so the player comes from playerSelected, which was set when
     * the logo was tapped or the player was chosen.
     */
    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected,link);
    }
}
