/*
 * Shows a grid of channels whose category contains "nepal" and starts playback of a tapped channel
 * in the player the user chose. Channels are filtered from MainActivity's shared full list into
 * nepalModel, which backs the adapter. A tap either plays at once with the saved player or opens a
 * player-choice dialog whose callbacks return here. Before playback, playChannel may show an
 * interstitial ad using a shared MainActivity flag. Channels with several links go through a
 * link-choice dialog before selectPlayer builds the intent for the chosen player.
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
 * Acts as its own dialog listener, so the helper dialogs call back into onJustOnceClicked,
 * onAlwaysClicked and onLinkSelected on this same instance.
 */
public class NepalFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {
    RecyclerView recyclerView_nepal;
    ProgressBar progressBar_nepal;
    View rootView;
    MainActivityChannelAdapter nepalChannelAdapter;
    GridLayoutManager layoutManager;
    /**
     * Backs the adapter directly: items added here appear in the grid after notifyDataSetChanged,
     * and adapter positions index into this list.
     */
    List<AllChannelModel> nepalModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Static, so the static onAdded can show toasts; it holds whichever context was attached most
     * recently and is used for every dialog, toast and intent below.
     */
    static Context ctx;
    FavouriteChannelModel fmodel;
    /**
     * Instance field, so it is true only on the first view creation of this fragment object; later
     * view recreations reload only if the list is empty.
     */
    boolean firstTime = true;
    TextView nepal_msg_tv;
    /**
     * Both listener fields are set to this in onViewCreated and passed to the helper dialogs; they
     * are null until then.
     */
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    /**
     * Remembers the player from the last tap or dialog choice so onLinkSelected, which only
     * receives a link, knows which player to launch.
     */
    String playerSelected;
    /**
     * Position of the last tapped channel, kept because the player-choice dialog answers later
     * without a position.
     */
    private int mPosition;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar_nepal = view.findViewById(R.id.progressBar_nepal);
        nepal_msg_tv = view.findViewById(R.id.nepal_msg_tv);
        nepal_msg_tv.setVisibility(View.GONE);
        progressBar_nepal.setVisibility(View.GONE);

        // Set before the adapter exists, so any click handler can already pass a non-null listener
        // to the dialogs.
        dialogueActionListener = this;
        selectionListener = this;
        recyclerView_nepal = view.findViewById(R.id.nepal_recyclerView);

        // Column count follows orientation: 3 columns in portrait, 5 otherwise;
        // onConfigurationChanged applies the same rule when the device rotates without recreating
        // the view.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }

        recyclerView_nepal.setLayoutManager(layoutManager);
        // Anonymous subclass that supplies the tap and long-press behaviour; the adapter shares
        // nepalModel rather than receiving a separate list.
        nepalChannelAdapter = new MainActivityChannelAdapter(getActivity(), nepalModel) {
            @Override
            public void logoclick(int position) {
                // Saved first so the dialog path, which finishes later in onJustOnceClicked or
                // onAlwaysClicked, plays the same channel.
                mPosition = position;
                // A saved player exists only after the user picked "always" once; then the dialog
                // is skipped and that player name goes straight to playChannel.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(position, MainActivity.preferences.getString("player", null));
                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int position) {
                // Only the channel id is copied into the favourite model; the helper dialog
                // receives the position and the "nepal" tag and reports its outcome through
                // onAdded.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(nepalModel.get(position).getId());
                helperClass.showConfirmationDialog(ctx, fmodel, position, true, "nepal");

            }
        };

        recyclerView_nepal.setAdapter(nepalChannelAdapter);
        // Prevents loading the list twice: on a later view creation nepalModel may still hold
        // channels, and calling showData again would append duplicates.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (nepalModel.size() <= 0) {
                showData();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are handled; any other orientation value keeps the current
        // layout manager.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_nepal.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_nepal.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nepal, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Overwrites the shared static context on every attach, so the most recently attached
        // fragment's context is the one all static calls use.
        ctx = context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing on detach means a reattached instance starts empty, and the size check in
        // onViewCreated then reloads it.
        if (nepalChannelAdapter != null) {
            nepalModel.clear();
            nepalChannelAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Appends rather than replaces, so callers must only invoke it when nepalModel is empty.
     * Matching is case-insensitive: a category "Nepal News" lowercases to "nepal news" and is
     * included.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {

            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // getCategory() must be non-null for every channel, since toLowerCase is called on
                // it directly.
                if (model.getCategory().toLowerCase().contains("nepal")) {
                    nepalModel.add(model);
                    // Called once per matching channel inside the loop, so the grid refreshes
                    // after each addition rather than once at the end.
                    nepalChannelAdapter.notifyDataSetChanged();
                }
            }
            // A shared list with no Nepal channels shows the same "Coming Soon." message as a
            // missing list.
            if (nepalModel.size() <= 0) {
                nepal_msg_tv.setText("Coming Soon.");
                nepal_msg_tv.setVisibility(View.VISIBLE);
            }

        } else {
            nepal_msg_tv.setText("Coming Soon.");
            nepal_msg_tv.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Static callback for the favourite confirmation dialog; status 1 means the add succeeded, and
     * any other value shows a generic error toast.
     */
    public static void onAdded(int status, int pos) {
        if (status == 1) {


            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs only with a network connection. A channel with one usable link plays directly, while
     * any channel with a second or third link opens the link-choice dialog, possibly after an
     * interstitial ad.
     */
    public void playChannel(int position, String player) {
        if (DetectConnection.checkInternetConnection(ctx)) {

            // Missing links are stored as the literal text "null", not a Java null, so absence is
            // tested with a string match; both link2 and link3 must be "null" to take the
            // single-link path.
            if (nepalModel.get(position).getLink2().matches("null") && nepalModel.get(position).getLink3().matches("null")) {

                // With link2 and link3 both absent, link1 is the only candidate; if it is also
                // "null" the user gets a toast and nothing plays.
                if (!nepalModel.get(position).getLink1().matches("null")) {

                    // Ads alternate through the shared flag. Example: flag true shows a StartAppAd
                    // and sets it false; the next tap takes the AppLovin branch and sets it true
                    // again, so the following tap shows StartApp again.
                    if (MainActivity.AD_INTERSTITIAL) {
                        StartAppAd startAppAd = new StartAppAd(getContext());
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                // Playback continues only after the ad closes or fails to show, so
                                // the player never opens underneath the ad.
                                selectPlayer(player, nepalModel.get(position).getLink1());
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
                                selectPlayer(player, nepalModel.get(position).getLink1());
                            }
                        });
                        // Cleared right after requesting the ad, before any listener callback, so
                        // the next tap tries the other ad source.
                        MainActivity.AD_INTERSTITIAL = false;
                    } else if (MainActivity.loadedAd != null) {
                        // Set back to true even when the AppLovin ad turns out not to be ready, so
                        // the next tap still tries StartApp.
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);

                        // Falls back to playing immediately when the preloaded ad cannot display,
                        // so a tap always leads to playback or a dialog.
                        if (interstitialAd.isAdReadyToDisplay()) {
                            interstitialAd.showAndRender(MainActivity.loadedAd);
                            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd ad) {


                                }

                                @Override
                                public void adHidden(AppLovinAd ad) {
                                    // Requests a fresh ad for MainActivity.loadedAd before
                                    // continuing, so a later tap has an ad to show.
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, nepalModel.get(position).getLink1());
                                }
                            });

                        } else {
                            selectPlayer(player, nepalModel.get(position).getLink1());
                        }
                    } else {
                        selectPlayer(player, nepalModel.get(position).getLink1());
                    }

                } else {
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();

                }


            } else {

                // Multi-link channels go through the same alternating ad logic as single-link
                // ones, but each outcome ends in the link-choice dialog instead of direct
                // playback.
                if (MainActivity.AD_INTERSTITIAL) {
                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            // The dialog reports the chosen link to onLinkSelected, which pairs it
                            // with playerSelected to launch playback.
                            helperClass.showLinkDialog(ctx, nepalModel.get(position).getLink1(), nepalModel.get(position).getLink2(), nepalModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(ctx, nepalModel.get(position).getLink1(), nepalModel.get(position).getLink2(), nepalModel.get(position).getLink3(), selectionListener);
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
                            public void adDisplayed(AppLovinAd ad) {


                            }

                            @Override
                            public void adHidden(AppLovinAd ad) {
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(ctx, nepalModel.get(position).getLink1(), nepalModel.get(position).getLink2(), nepalModel.get(position).getLink3(), selectionListener);
                            }
                        });

                    } else {
                        helperClass.showLinkDialog(ctx, nepalModel.get(position).getLink1(), nepalModel.get(position).getLink2(), nepalModel.get(position).getLink3(), selectionListener);
                    }
                } else {
                    helperClass.showLinkDialog(ctx, nepalModel.get(position).getLink1(), nepalModel.get(position).getLink2(), nepalModel.get(position).getLink3(), selectionListener);
                }

            }


        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a stored player name to a launch; a name matching no case does nothing. The built-in
     * player receives the raw link as the "Channel Link" extra, while each external player first
     * gets a link resolved by helperClass.getLink and is opened through a view intent only after
     * that callback succeeds.
     */
    public void selectPlayer(String selectedPlayer, String chanelLink) {

        // Switching on a String needs a non-null selectedPlayer, so playerSelected must be set
        // before onLinkSelected runs.
        switch (selectedPlayer) {
            case "android":

                Intent videoPlayerActivity = new Intent(ctx, VideoPlayerActivity.class);
                videoPlayerActivity.putExtra("Channel Link", chanelLink);
                ctx.startActivity(videoPlayerActivity);
                break;
            case "mx":
                // Either of two package variants counts as installed; the first package is
                // preferred when both are present.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") || helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {
                    // Each variant is launched with its own package and activity class, so the two
                    // branches differ only in those names.
                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, chanelLink, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri videoUri = Uri.parse(channelLink);
                                // The HLS mime type lets the external player handle the stream as
                                // a playlist rather than a plain video file.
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
                                mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
                                ctx.startActivity(mxIntent);
                            }

                            @Override
                            public void onErrorOccurred() {
                                Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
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
                            // Launched for result with request code 121, which needs ctx to be an
                            // Activity; the result goes to that activity, not this fragment.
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
                            bupIntent.setDataAndType(videoUri, "video/*");
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(bupIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");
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
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "LocalCast Player");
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
                            // This player's error callback shows a format-specific message instead
                            // of the generic retry toast used by the others.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else
                    helperClass.showPlayerNotInstalledDialog(ctx, "XYZ Player");
                break;
        }


    }

    /**
     * One-time choice: the player is used for this tap only and nothing is saved, so the next tap
     * shows the dialog again.
     */
    @Override
    public void onJustOnceClicked(String player) {
        playerSelected = player;
        playChannel(mPosition, player);
    }

    /**
     * Saves the choice so later taps skip the dialog; commit writes the preferences synchronously
     * before playback starts.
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
     * Last step of the multi-link path; the link chosen here overrides link1 for this playback.
     */
    @Override
    public void onLinkSelected(String link) {
        selectPlayer(playerSelected, link);
    }
}
