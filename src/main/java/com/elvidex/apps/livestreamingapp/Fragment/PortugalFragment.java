/*
 * Shows the channels whose category contains "portugal" as a grid and starts playback of a tapped
 * channel in the player the user picked. onViewCreated builds the grid and adapter and fills
 * portugalModel from MainActivity's full channel list through showData. A tap goes to playChannel,
 * which may first show an interstitial ad and then either plays the single link through
 * selectPlayer or opens a link dialog whose choice comes back through onLinkSelected. The chosen
 * player is kept in playerSelected and, for "always", in MainActivity's preferences, so later taps
 * skip the player dialog. The static ctx, set in onAttach, is the context every dialog, toast and
 * launch uses.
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
 * Acts as its own DialogueActionListener for the player choice and its own
 * LinksDialogSelectionListener for the link choice, so the helper dialogs call back into this
 * instance.
 */
public class PortugalFragment extends Fragment implements DialogueActionListener, LinksDialogSelectionListener {

    /**
     * Static, so all instances share it, and the static onAdded toasts with it; it holds the most
     * recently attached context and is not cleared on detach.
     */
    static Context ctx;
    DialogueActionListener dialogueActionListener;
    LinksDialogSelectionListener selectionListener;
    RecyclerView recyclerView_portugal;
    ProgressBar progressBar_portugal;
    GridLayoutManager layoutManager;
    MainActivityChannelAdapter portugalChannelAdapter;
    View rootView;
    /**
     * Row of the last tapped logo; the player dialog callbacks receive only the player key, so
     * they replay playChannel with this row.
     */
    private int mPosition;
    FavouriteChannelModel fmodel;
    /**
     * Player key that onLinkSelected uses; it is set before any link dialog can open, either from
     * preferences in logoclick or from the player dialog callbacks.
     */
    String playerSelected;
    TextView portugal_msg_tv;
    /**
     * Filtered channels backing the adapter; the adapter gets this same list, so changes here show
     * once notifyDataSetChanged runs.
     */
    List<AllChannelModel> portugalModel = new ArrayList<>();
    List<AllChannelModel> allChannelsModel_updated = new ArrayList<>();
    /**
     * Fields outlive the view, so a recreated view may still find the list full; this flag and the
     * size check keep showData from appending the same channels twice.
     */
    boolean firstTime = true;

    public PortugalFragment() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar_portugal = view.findViewById(R.id.progressBar_portugal);
        portugal_msg_tv = view.findViewById(R.id.portugal_msg_tv);
        portugal_msg_tv.setVisibility(View.GONE);
        progressBar_portugal.setVisibility(View.GONE);

        dialogueActionListener = this;
        selectionListener = this;

        recyclerView_portugal = view.findViewById(R.id.portugal_recyclerView);
        // Orientation picks the column count: 3 in portrait, 5 otherwise, including an undefined
        // orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
        } else {
            layoutManager = new GridLayoutManager(getActivity(), 5);
        }
        recyclerView_portugal.setLayoutManager(layoutManager);

        // The anonymous subclass supplies the tap handlers, and the positions it passes are
        // indexes into portugalModel.
        portugalChannelAdapter = new MainActivityChannelAdapter(getActivity(), portugalModel) {
            @Override
            public void logoclick(int pos) {
                // Stored before branching, so a player chosen later in the dialog plays this same
                // row.
                mPosition = pos;
                // When "always" was chosen earlier, isPlayerSet is true and the stored key plays
                // at once; otherwise the player dialog answers through onJustOnceClicked or
                // onAlwaysClicked.
                if (MainActivity.preferences.getBoolean("isPlayerSet", false)) {
                    playerSelected = MainActivity.preferences.getString("player", null);
                    playChannel(pos, MainActivity.preferences.getString("player", null));
                } else {
                    helperClass.showSelectPlayerDialog(ctx, dialogueActionListener);
                }
            }

            @Override
            public void logoLongClick(int pos) {
                // Only the id is set on the favourite model; the dialog also receives the row,
                // true and the "portugal" tag.
                fmodel = new FavouriteChannelModel();
                fmodel.setId(portugalModel.get(pos).getId());

                helperClass.showConfirmationDialog(ctx, fmodel, pos, true, "portugal");
            }
        };
        recyclerView_portugal.setAdapter(portugalChannelAdapter);

        // On the first view the list is filled. On later views it is refilled only when onDetach
        // or an empty source left it empty, so 12 channels kept from before are not appended again
        // to make 24.
        if (firstTime) {
            firstTime = false;
            showData();
        } else {
            if (portugalModel.size() <= 0) {
                showData();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same column rule as onViewCreated, but an orientation other than portrait or landscape
        // keeps the current layout manager. This runs only when the change reaches the fragment
        // without the fragment being recreated.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(getActivity(), 3);
            recyclerView_portugal.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView_portugal.setLayoutManager(layoutManager);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, while onViewCreated finds its children from the
        // view it is passed.
        rootView = inflater.inflate(R.layout.fragment_portugal, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is stored before any view callback, so the click handlers and the static
        // onAdded can use it.
        ctx = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The adapter exists only once onViewCreated has run, so the check is on it; without the
        // adapter the list was never filled.
        if (portugalChannelAdapter != null) {
            // Emptying the list here makes the next onViewCreated see size 0 and call showData
            // again.
            portugalModel.clear();
            portugalChannelAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Appends and never clears, so the list must be empty beforehand, and the adapter must already
     * exist because each match calls notifyDataSetChanged on it. Each source model needs a
     * non-null category.
     */
    public void showData() {
        if (MainActivity.allChannelArrayListfull != null && MainActivity.allChannelArrayListfull.size() >= 0) {
            for (AllChannelModel model : MainActivity.allChannelArrayListfull) {
                // The match is a case-insensitive substring test: "Sports Portugal" lowercases to
                // "sports portugal" and matches, and so would "portugal-news".
                if (model.getCategory().toLowerCase().contains("portugal")) {
                    portugalModel.add(model);
                    portugalChannelAdapter.notifyDataSetChanged();
                }
            }
            // No matching channel, like a null source list below, shows "Coming Soon." in the text
            // view.
            if (portugalModel.size() <= 0) {
                portugal_msg_tv.setText("Coming Soon.");
                portugal_msg_tv.setVisibility(View.VISIBLE);
            }
        } else {
            portugal_msg_tv.setText("Coming Soon.");
            portugal_msg_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * result == 1 means the channel was added; any other value shows the generic failure toast. pos
     * is not used.
     */
    public static void onAdded(int result, int pos) {
        if (result == 1) {
            // Uses the static ctx, so it needs no instance but shows on the most recently attached
            // context.
            Toast.makeText(ctx, " Channel added to Favourites.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offline, only a toast is shown. A link equal to the text "null" counts as absent; matches
     * with this literal pattern compares the whole string, so "null" matches but "nullx" does not.
     * When link2 and link3 are both absent, the channel's single link plays directly; otherwise
     * the link dialog offers all three. position must be a valid index into portugalModel.
     */
    public void playChannel(int position, String player) {

        if (DetectConnection.checkInternetConnection(ctx)) {
            if (portugalModel.get(position).getLink2().matches("null") && portugalModel.get(position).getLink3().matches("null")) {

                if (!portugalModel.get(position).getLink1().matches("null")) {

                    // Interstitials alternate between the two ad SDKs through
                    // MainActivity.AD_INTERSTITIAL. When the flag is true, a StartApp ad shows and
                    // the flag becomes false; when it is false and an AppLovin ad is loaded, the
                    // flag becomes true and that ad shows. With the flag true, tap one shows
                    // StartApp, tap two AppLovin, tap three StartApp again. With no loaded
                    // AppLovin ad and the flag false, no ad shows and the flag stays false.
                    if (MainActivity.AD_INTERSTITIAL) {

                        StartAppAd startAppAd = new StartAppAd(getContext());
                        // Playback starts only from adHidden or adNotDisplayed, so the stream
                        // waits for the ad to close or to fail; a click alone does not start it.
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                System.out.println("adHidden");
                                selectPlayer(player, portugalModel.get(position).getLink1());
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
                                selectPlayer(player, portugalModel.get(position).getLink1());
                            }
                        });

                        // Set as soon as showAd returns, before any listener fires, so the next
                        // tap takes the other branch.
                        MainActivity.AD_INTERSTITIAL = false;
                    } else if (MainActivity.loadedAd != null) {
                        // Flipped even when the dialog turns out not to be ready, so the next tap
                        // goes to StartApp either way.
                        MainActivity.AD_INTERSTITIAL = true;
                        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                        if (dialog.isAdReadyToDisplay()) {
                            // The listener is attached after showAndRender; the reload through
                            // MainActivity.loadAdd and playback happen only in its adHidden.
                            dialog.showAndRender(MainActivity.loadedAd);
                            dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd appLovinAd) {

                                }

                                @Override
                                public void adHidden(AppLovinAd appLovinAd) {
                                    MainActivity.loadAdd(ctx);
                                    selectPlayer(player, portugalModel.get(position).getLink1());
                                }
                            });
                        } else {
                            // When the dialog is not ready, the channel plays without an ad, and
                            // the loaded ad is neither shown nor reloaded.
                            selectPlayer(player, portugalModel.get(position).getLink1());
                        }
                    } else {
                        selectPlayer(player, portugalModel.get(position).getLink1());
                    }

                } else {
                    // Reached only when all three links are absent.
                    Toast.makeText(getActivity(), "No Link available!", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Same ad alternation as the single-link branch, but every exit passes all three
                // links to the link dialog, and the picked link comes back through onLinkSelected.
                if (MainActivity.AD_INTERSTITIAL) {

                    StartAppAd startAppAd = new StartAppAd(getContext());
                    startAppAd.showAd(new AdDisplayListener() {
                        @Override
                        public void adHidden(Ad ad) {
                            System.out.println("adHidden");
                            helperClass.showLinkDialog(
                                    ctx,
                                    portugalModel.get(position).getLink1(),
                                    portugalModel.get(position).getLink2(),
                                    portugalModel.get(position).getLink3(), selectionListener);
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
                            helperClass.showLinkDialog(
                                    ctx,
                                    portugalModel.get(position).getLink1(),
                                    portugalModel.get(position).getLink2(),
                                    portugalModel.get(position).getLink3(), selectionListener);
                        }
                    });

                    MainActivity.AD_INTERSTITIAL = false;
                } else if (MainActivity.loadedAd != null) {
                    MainActivity.AD_INTERSTITIAL = true;
                    AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(ctx), ctx);
                    if (dialog.isAdReadyToDisplay()) {
                        dialog.showAndRender(MainActivity.loadedAd);
                        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {

                            }

                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                // Reloads the ad before opening the dialog, so a fresh one can be
                                // ready for the next AppLovin turn.
                                MainActivity.loadAdd(ctx);
                                helperClass.showLinkDialog(
                                        ctx,
                                        portugalModel.get(position).getLink1(),
                                        portugalModel.get(position).getLink2(),
                                        portugalModel.get(position).getLink3(), selectionListener);
                            }
                        });
                    } else {
                        helperClass.showLinkDialog(
                                ctx,
                                portugalModel.get(position).getLink1(),
                                portugalModel.get(position).getLink2(),
                                portugalModel.get(position).getLink3(), selectionListener);
                    }
                } else {
                    // No ad this time: the flag is false and no AppLovin ad is loaded.
                    helperClass.showLinkDialog(
                            ctx,
                            portugalModel.get(position).getLink1(),
                            portugalModel.get(position).getLink2(),
                            portugalModel.get(position).getLink3(), selectionListener);
                }
            }
        } else {
            Toast.makeText(getActivity(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps a player key to a launch. "android" hands the raw link to VideoPlayerActivity in the
     * "Channel Link" extra. Every other key first checks that its package is installed, else shows
     * the not-installed dialog; it then resolves the link through helperClass.getLink and launches
     * with the channelLink that comes back, or shows a toast on error. An unknown key does
     * nothing, and player must not be null, since a switch on a null String throws
     * NullPointerException.
     */
    public void selectPlayer(String player, String link) {
        switch (player) {
            case "android":
                Intent intent = new Intent(ctx, VideoPlayerActivity.class);
                intent.putExtra("Channel Link", link);
                ctx.startActivity(intent);
                break;
            case "mx":
                // Either package counts as installed; when both are, the one ending in ".ad" is
                // used. Each edition is launched with its own explicit activity class name.
                if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad") ||
                        helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.pro")) {

                    if (helperClass.isAppInstalled(ctx, "com.mxtech.videoplayer.ad")) {
                        helperClass.getLink(ctx, link, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(uri, "application/x-mpegURL");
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
                        helperClass.getLink(ctx, link, new VolleyCallback() {
                            @Override
                            public void onLinkGenerated(String channelLink) {
                                Intent mxIntent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(channelLink);
                                mxIntent.setDataAndType(uri, "application/x-mpegURL");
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
                    //not installed
                    helperClass.showPlayerNotInstalledDialog(ctx, "MX Player");
                }
                break;
            case "vlc":
                // This launch goes through ((Activity) ctx).startActivityForResult with request
                // code 121, so ctx must be an Activity here, and any result goes to that activity,
                // not to this fragment.
                if (helperClass.isAppInstalled(ctx, "org.videolan.vlc")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Uri vlcUri = Uri.parse(channelLink);
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage("org.videolan.vlc");
                            vlcIntent.setComponent(new ComponentName("org.videolan.vlc", "org.videolan.vlc.gui.video.VideoPlayerActivity"));
                            vlcIntent.setDataAndType(vlcUri, "video/*");
                            ((Activity) ctx).startActivityForResult(vlcIntent, 121);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    //not installed
                    helperClass.showPlayerNotInstalledDialog(ctx, "VLC Player");
                }
                break;
            case "bup":
                if (helperClass.isAppInstalled(ctx, "com.bubblesoft.android.bubbleupnp")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            // No class name is set, so the system picks the matching activity
                            // inside the package.
                            Intent bupIntent = new Intent(Intent.ACTION_VIEW);
                            Uri bupUri = Uri.parse(channelLink);
                            bupIntent.setDataAndType(bupUri, "video/*");
                            bupIntent.setPackage("com.bubblesoft.android.bubbleupnp");
                            ctx.startActivity(bupIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    //not installed
                    helperClass.showPlayerNotInstalledDialog(ctx, "BubbleUPnP Player");
                }
                break;
            case "localcast":
                if (helperClass.isAppInstalled(ctx, "de.stefanpledl.localcast")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent localcastIntent = new Intent(Intent.ACTION_VIEW);
                            Uri linkUri = Uri.parse(channelLink);
                            localcastIntent.setDataAndType(linkUri, "video/*");
                            localcastIntent.setPackage("de.stefanpledl.localcast");
                            ctx.startActivity(localcastIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            Toast.makeText(ctx, "Something went wrong. Try Again", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    //not installed
                    helperClass.showPlayerNotInstalledDialog(ctx, "LocalCast Player");
                }
                break;
            case "xyz":
                if (helperClass.isAppInstalled(ctx, "com.raddixcore.xyzplayer")) {
                    helperClass.getLink(ctx, link, new VolleyCallback() {
                        @Override
                        public void onLinkGenerated(String channelLink) {
                            Intent xyzIntent = new Intent(Intent.ACTION_VIEW);
                            Uri linkUri = Uri.parse(channelLink);
                            xyzIntent.setDataAndType(linkUri, "video/*");
                            xyzIntent.setPackage("com.raddixcore.xyzplayer");
                            ctx.startActivity(xyzIntent);
                        }

                        @Override
                        public void onErrorOccurred() {
                            // Unlike the other players, a failure here is reported as a link
                            // format this player can't play.
                            Toast.makeText(ctx, "XYZ Player doesn't support this link format.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    //not installed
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
